/*
 * Parses a scanned index page of a drawing set into a table of drawing numbers and drawing titles,
 * and scores such tables against ground truth. Page text from OCR is grouped into words, lines and
 * columns using gap thresholds learned from histograms of this page, and columns are labelled
 * TBN_INDEX (number), TBT_INDEX (title) or IRR_INDEX. Labelled columns are then paired left or
 * right of each other, split row by row and corrected for common OCR slips. The finished pairs
 * land in m_dt_dns with box coordinates in m_dtdn_xys. processPageFromImage must run before
 * parseIndexPage, and setDNDTRelation must be called before pairing, since the parsing steps share
 * m_readingorder_tcs and the learned thresholds as instance state. The static matching methods
 * compare a parsed table with a ground-truth page through weighted bipartite matching and count
 * correct, rejected and false-positive page matches.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.connectedfigureclassifier.WekaRun;
import com.cymelia.parc.pda.graph.weightedmatching.WeightedBipartiteMatching;
import com.cymelia.parc.pda.math.Histogram1d;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.serialization.XStreamSerialization;
import com.cymelia.parc.pda.tokens.PageZone;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Index-page variant of TitleBlockPage whose parsing methods hand results to one another through
 * m_readingorder_tcs, m_inline_max_word_dist and m_line_dist_ratio_thresh; each step reads the
 * labels and links the previous step left on the columns.
 */
public class TitleBlockIndexPage extends TitleBlockPage {
	
	private static final long serialVersionUID = -3396036658416699074L;
	/**
	 * Values held by m_grdtruth_process_status, which is set and read only through
	 * setGrdTruthProcessStatus and getGrdTruthProcessStatus.
	 */
	public static final int NOT_GRDTRUTHED = 0;
	public static final int INDEXTABLE_GRDTRUTHED = 1;
	public static final int MATCHING_GRDTRUTHED = 2;

	private transient WekaRun m_wkr = null;
	/**
	 * One row per table entry: column 0 is the title text and column 1 the number text; filled by
	 * convertDrawingNumberTitlePairLinksIntoStringArray, setNumTitle or ground-truth loading.
	 */
	public String[][] m_dt_dns = null;	
	/**
	 * Rows parallel to m_dt_dns: column 0 holds the title box and column 1 the number box, each as
	 * "ulx uly lrx lry" separated by spaces.
	 */
	public String[][] m_dtdn_xys = null;	
	/**
	 * IRR_INDEX columns of the current reading-order list, recomputed several times during
	 * findTitleNumberColumnsSecondPass.
	 */
	private DList m_leftover_tcs = null;
	/**
	 * figureAlignmentProportion results below this value count as aligned in isLineInReadingOrder
	 * and the alignment searches of the second pass.
	 */
	private double m_alignment_ratio_thresh = 0.6;
	/**
	 * Largest horizontal gap allowed between a number column and a title column in passes 1 and 2
	 * of findDrawingNumberAndDrawingTitleLink, unless the relation is a right-side one.
	 */
	private double m_dn_dt_column_distance_thresh = 700.0;
	
	public int m_num_batch_images = 0;
	/**
	 * Maps a batch page base name to a table index; filled by addMatchingPair and preferred by
	 * compareBatchMatchingResultWithGrdTruth when not empty.
	 */
	public Hashtable m_match_with_batch_pages = new Hashtable();
	/**
	 * Maps a batch page base name to a number string, or "" when the page has no entry; consulted
	 * only when m_match_with_batch_pages is empty or null.
	 */
	public Hashtable m_match_with_batch_pages_by_dn = new Hashtable();
	Hashtable m_match_with_grdtruth_table = new Hashtable();	
	public String[] m_batch_base_name_array;
	private int m_matching_false_possitive;
	private int m_matching_reject;
	/**
	 * The three flags below are set by majority vote in fixOCRErrorForDrawingNumberTCs and passed
	 * on to TitleBlockTextFeature.fixDrawingNumberOCRError.
	 */
	public boolean m_dn_start_with_number = false;
	public boolean m_dn_afterdash_is_number = true;
	public boolean m_dn_beforedot_is_number = true;
	float m_matching_precision;
	float m_matching_recall;
	public boolean m_matching_successful = true;
	private int m_grdtruth_process_status = NOT_GRDTRUTHED;
	private int m_matching_correct;
	/**
	 * Side on which numbers sit relative to titles; until setDNDTRelation sets it, the side test
	 * in findDrawingNumberAndDrawingTitleLink never passes, so no links are made.
	 */
	private TitleBlockDrawingSetInfo.DN_DT_RELATION m_dn_dt_relation;
	
	public TitleBlockIndexPage(String drawing_dir, String base_name, int drawing_side_index, int x, int y, int width, int height) throws Exception {
		super(drawing_dir, base_name, drawing_side_index, x, y, width, height);
	}
	
	public TitleBlockIndexPage(String file_name) {
		super(file_name);
	}
	
	public TitleBlockIndexPage(String file_name, int drawing_side_index) { 
		super(file_name, drawing_side_index);
	}
	
	/**
	 * Blank page used for ground-truth records and result holders; side index 8 is the same index
	 * used for the XML file prefix.
	 */
	public TitleBlockIndexPage() { 
		m_drawing_side_index = 8;
	}
	
	public TitleBlockIndexPage(String drawing_dir, String base_name, int index) { 
		super(drawing_dir, base_name, index);
	}
	
	/**
	 * Wraps every text object of every page zone in its own one-object column and makes that list
	 * the reading-order list, replacing any earlier one.
	 */
	public DList createTCsWithSingleTextObject() {
		DList tcs = new DList();

    	Enumeration it_page = (Enumeration)this.m_page_zones.elements();
    	while(it_page.hasMoreElements()) {
    		PageZone pz = (PageZone)it_page.nextElement();
    		DList tos = pz.m_text_objects;
    		createTCsWithSingleTos(tos, tcs);
    	}
    	this.m_readingorder_tcs = tcs;
    	return tcs;
	}


	/**
	 * Appends one new TitleBlockTextColumn per text object to tcs, in the order the objects are
	 * enumerated.
	 */
	public static void createTCsWithSingleTos(DList tos, DList tcs) {
		Enumeration it = (Enumeration)tos.elements();
		while(it.hasMoreElements()) {
			TextObject to = (TextObject)it.nextElement();
			TitleBlockTextColumn tc_new = new TitleBlockTextColumn();
			tc_new.addSupportTO(to);
			tcs.add(tc_new);
		}
	}

	/**
	 * Builds a 10-bin histogram of the box heights of the given objects; removeLineNoises reads a
	 * noise height threshold from it.
	 */
	public static Histogram1d getTOsHeightHistogram(DList tos) {
		float[] data = new float[tos.size()];
		for(int i = 0; i < tos.size(); i ++) {
			RufConcreteObject rco = (RufConcreteObject)tos.at(i);
			data[i] = (float)rco.getBoundingBox().getHeight();
		}
		Histogram1d hist = new Histogram1d(data, 10);
		return hist;
	}
	
	/**
	 * Width histogram whose bin count grows by 20 per started hundred objects, e.g. 250 objects
	 * give (250/100 + 1) * 20 = 60 bins.
	 */
	public static Histogram1d getTOsWidthHistogram(DList tos) {
		float[] data = new float[tos.size()];
		for(int i = 0; i < tos.size(); i ++) {
			RufConcreteObject rco = (RufConcreteObject)tos.at(i);
			data[i] = (float)rco.getBoundingBox().getWidth();
		}
		int numbins = (data.length / 100 + 1) * 20;	
		Histogram1d hist = new Histogram1d(data, numbins);
		return hist;
	}	

	/**
	 * Drops from tcs every element, cast to TextLine, whose box is shorter than height_threshold.
	 */
	public static void removeNoises(DList tcs, float height_threshold, float width_threshold) {
		Enumeration it = (Enumeration)tcs.elements();
		while(it.hasMoreElements()) {
			TextLine tl = (TextLine)it.nextElement();
			if(tl.getBoundingBox().getHeight() < height_threshold)
				tcs.remove(tl);
		}
	}


	/**
	 * Collects, for each neighbour link along the given orientation, the gap between the two boxes
	 * divided by the taller box height, and histograms these ratios. Pairs that overlap along the
	 * axis record 0. Example: x spans 100-150 and 170-220 with heights 20 and 25 give 20 / 25 =
	 * 0.8. A negative numbins picks 20 bins per started hundred links, e.g. 350 links give 80
	 * bins.
	 */
	public static Histogram1d getTOsNeighbourDistanceRatioHistogram(DList tos, DList vlines, int orientation, float ratio_threshold, int numbins) {
		Vector vt = new Vector();
		
		// Links that cross any object in vlines are discarded before measuring, so gaps across
		// separators do not enter the histogram.
		DList horiz_links = TitleBlockPage.findVRSLinksbyOrientation(tos, orientation, true, 0.8);
		horiz_links = VoronoiRidgeSegmentLink.pruneVRSLsByRCOs(horiz_links, vlines);

		Enumeration it = (Enumeration)horiz_links.elements();
		while(it.hasMoreElements()) {
			VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)it.nextElement();
			RufConcreteObject rco1 = (RufConcreteObject)vrsl.getRO1();
			RufConcreteObject rco2 = (RufConcreteObject)vrsl.getRO2();
			BoundingBox bb1 = rco1.getBoundingBox();
			BoundingBox bb2 = rco2.getBoundingBox();
			// The distance stays 0 when neither box lies fully before the other along the axis.
			Float distance = 0.0f;
			if(orientation == Geometry.HORIZONTAL) {
				if(bb1.getLR_X() < bb2.getUL_X()) 
					distance = (float)(bb2.getUL_X() - bb1.getLR_X()) / Math.max(bb1.getHeight(), bb2.getHeight());
				else if (bb2.getLR_X() < bb1.getUL_X())
					distance = (float)(bb1.getUL_X() - bb2.getLR_X()) / Math.max(bb1.getHeight(), bb2.getHeight());
			}
			else {
				if(bb1.getLR_Y() < bb2.getUL_Y()) 
					distance = (float)(bb2.getUL_Y() - bb1.getLR_Y()) / Math.max(bb1.getHeight(), bb2.getHeight());
				else if (bb2.getLR_Y() < bb1.getUL_Y())
					distance = (float)(bb1.getUL_Y() - bb2.getLR_Y()) / Math.max(bb1.getHeight(), bb2.getHeight());
			}
			vt.add(new Float(distance));
		}
		if(numbins < 0)
			numbins = (vt.size() / 100 + 1) * 20;
		Histogram1d hist = new Histogram1d(vt, numbins, ratio_threshold);
		return hist;
	}

	
	/**
	 * Same link gathering as the ratio histogram, but records raw pixel gaps, so the histogram is
	 * in page units. A negative numbins uses the square root of the integer hundreds count, e.g.
	 * 250 links give (int)((sqrt(2) + 1) * 20) = 48 bins.
	 */
	public static Histogram1d getTOsNeighbourDistanceHistogram(DList tos, DList vlines, int orientation, float distance_threshold, int numbins) {
		Vector vt = new Vector();

		DList horiz_links = TitleBlockPage.findVRSLinksbyOrientation(tos, orientation, true, 0.8);
		horiz_links = VoronoiRidgeSegmentLink.pruneVRSLsByRCOs(horiz_links, vlines);

		Enumeration it = (Enumeration)horiz_links.elements();
		while(it.hasMoreElements()) {
			VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)it.nextElement();
			RufConcreteObject rco1 = (RufConcreteObject)vrsl.getRO1();
			RufConcreteObject rco2 = (RufConcreteObject)vrsl.getRO2();
			BoundingBox bb1 = rco1.getBoundingBox();
			BoundingBox bb2 = rco2.getBoundingBox();
			Float distance = 0.0f;
			if(orientation == Geometry.HORIZONTAL) {
				if(bb1.getLR_X() < bb2.getUL_X()) 
					distance = (float)(bb2.getUL_X() - bb1.getLR_X());
				else if (bb2.getLR_X() < bb1.getUL_X())
					distance = (float)(bb1.getUL_X() - bb2.getLR_X());
			}
			else {
				if(bb1.getLR_Y() < bb2.getUL_Y()) 
					distance = (float)(bb2.getUL_Y() - bb1.getLR_Y());
				else if (bb2.getLR_Y() < bb1.getUL_Y())
					distance = (float)(bb1.getUL_Y() - bb2.getLR_Y());
			}
			vt.add(new Float(distance));
		}
		if(numbins < 0)
			numbins = (int)((Math.sqrt(vt.size() / 100) + 1)*20);
		Histogram1d hist = new Histogram1d(vt, numbins, distance_threshold);
		return hist;
	}	
	
	/**
	 * Returns gap ratios to the left neighbour in [0] and the right neighbour in [1], each gap
	 * divided by the taller of the two heights. A side with no neighbour keeps the initial value.
	 * When several links lie on one side, the last one enumerated wins. Example: object at x
	 * 200-260 with height 20 and a left neighbour ending at x 170 with height 24 gives [0] = 30 /
	 * 24 = 1.25.
	 */
	public static float[] getTOLeftAndRightLinkDistanceRatio(TextObject to, DList vlines) {
		float[] distance = new float[2];
		distance[0] = 1.048575E06f;
		distance[1] = 1.048575E06f;
		
		BoundingBox bb = to.getBoundingBox();
		DList links = RufObject.getRufObjectRelationsOfTypeAsDList(to, "VoronoiRidgeSegmentLink");
		DList horiz_links = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links, Geometry.HORIZONTAL, 0.5f);
		
		//filter out those horiz links that intersect with a separator
		horiz_links = VoronoiRidgeSegmentLink.pruneVRSLsByRCOs(horiz_links, vlines);

		Enumeration it2 = (Enumeration)horiz_links.elements();
		while(it2.hasMoreElements()) {
			VoronoiRidgeSegmentLink vl = (VoronoiRidgeSegmentLink)it2.nextElement();
			TextObject to2 = null;
			// A link joins two objects, so the neighbour is whichever end is not the given object.
			if(((TextObject)vl.m_ro1).equals(to))
				to2 = (TextObject)vl.m_ro2;
			else
				to2 = (TextObject)vl.m_ro1;
			BoundingBox bb2 = to2.getBoundingBox();
			if(bb2.getUL_X() < bb.getUL_X()) {
				distance[0] = (float)(bb.getUL_X() - bb2.getLR_X()) / Math.max(bb.getHeight(), bb2.getHeight());
			}
			else
				distance[1] = (float)(bb2.getUL_X() - bb.getLR_X()) / Math.max(bb.getHeight(), bb2.getHeight());
		}
		return distance;
	}
	
	
	/**
	 * Runs the whole parse on text objects already set on the page zones. Each stage learns a
	 * threshold or labels columns that the next stage reads, so the order of the calls below
	 * matters.
	 */
	public void parseIndexPage() {
		System.out.println("Parse Index Page");

		//get all the text objects of the index page; and find the maximum in-line word distance
		removeWordNoises();
		// Histogram bins scale with the square root of the hundreds of objects, e.g. 900 objects
		// give 900 / 100 = 9, sqrt 3, (3 + 1) * 20 = 80 bins.
		DList tos = getAllSingleTextObjects();
		int numbins = 0;

		numbins = (int)((Math.sqrt(tos.size() / 100) + 1)*20);
		Histogram1d hist_distance = TitleBlockIndexPage.getTOsNeighbourDistanceHistogram(tos, m_vlines, Geometry.HORIZONTAL, 1000f, numbins);
		// The most common gap is taken as the usual word spacing; the first local minimum after
		// that peak separates word gaps from column gaps, and its value becomes the in-line limit
		// read by areWordsInReadingOrder.
		hist_distance.simpleSmoothHistogram();
		int index2 = hist_distance.findIndexWithMaxDistribution();
		int threshold_index2 = hist_distance.findFirstLocaMinimalAfterIndex(index2);

		m_inline_max_word_dist = hist_distance.getValue(threshold_index2) ;
		
		// Lines are built only after m_inline_max_word_dist is set, and noise is removed from them
		// before the line-spacing histogram is taken.
		createTextLines();
		removeLineNoises();
		
		DList tls = getAllTextLines();
		
		//find the vertical line distance ratio threshold
		numbins = 0;
		
		// Uses 10 bins per square root step; the second smoothing pass starts at 50 bins, which
		// needs at least 1600 lines ((int)((sqrt(16) + 1) * 10) = 50).
		numbins = (int)((Math.sqrt(tls.size() / 100) + 1) * 10);		
		Histogram1d vert_hist = TitleBlockIndexPage.getTOsNeighbourDistanceRatioHistogram(tls, null, Geometry.VERTICAL, 4f, numbins);
		vert_hist.simpleSmoothHistogram();
		if(numbins >= 50)
			vert_hist.simpleSmoothHistogram();
		
		int index = vert_hist.findIndexWithMaxDistribution();
		
		// A global rather than local minimum after the peak becomes the line-gap ratio limit used
		// by isLineInReadingOrder and the title merge in findTitleNumberPairs.
		int threshold_index_vert = vert_hist.findFirstGlobalMinimalAfterIndex(index);
		m_line_dist_ratio_thresh = vert_hist.getValue(threshold_index_vert);
		
		createTextFields();
		DList tcs = getAllTextFields();

		// Columns that overlap one another are broken apart before conversion to
		// TitleBlockTextColumns, which become the shared reading-order list.
		recreateTextFieldsForTBIP();
		tcs = getAllTextFields();
		
		tcs = createReadingOrderTCs(tcs);
		
		// Title labelling runs first because findPotentialDNTCs skips TBT_INDEX columns. Pairing
		// then uses both labels, the second pass re-labels leftovers, and the row split needs the
		// links. The OCR fixes fill the corrected text that the final conversion reads.
		findPotentialDTTCs(1);
		findPotentialDNTCs(1);
		findTitleNumberColumnPairs(1);
		findTitleNumberColumnsSecondPass();
		findTitleNumberPairs();
		fixOCRErrorForDrawingNumberTCs();
		fixOCRErrorForDrawingTitleTCs();
		
		//store the drawing number/title pairs and their coordinates
		convertDrawingNumberTitlePairLinksIntoStringArray();
		
        
	}
	
	/**
	 * distance starts at 100 and is replaced by the gap only when both objects share an
	 * orientation and their boxes are disjoint along it. height_r is the larger extent across the
	 * line over the smaller. The method returns true exactly when the orientations match and
	 * distance is below m_inline_max_word_dist learned in parseIndexPage.
	 */
	@Override
	public boolean areWordsInReadingOrder(TextObject to1, TextObject to2,
			boolean compare_height, float inline_word_dist_ratio_thresh, float inline_word_height_ratio_thresh) {
		BoundingBox bb1 = to1.getBoundingBox();
		BoundingBox bb2 = to2.getBoundingBox();
		float height_r = 100;
		float distance = 100;
		if(to1.getQor() == to2.getQor()) {
			if(to1.getQor() == Geometry.HORIZONTAL && 
					(to1.getBoundingBoxLowerRightX() < to2.getBoundingBoxUpperLeftX() || 
							to2.getBoundingBoxLowerRightX() < to1.getBoundingBoxUpperLeftX())) {
				distance = Math.min(Math.abs(bb2.getBoundingBoxUpperLeftX() - bb1.getBoundingBoxLowerRightX()), 
						Math.abs(bb1.getBoundingBoxUpperLeftX() - bb2.getBoundingBoxLowerRightX()));
				height_r = Math.max(bb1.getBoundingBox().getHeight(), bb2.getBoundingBox().getHeight()) / Math.min(bb1.getBoundingBox().getHeight(), bb2.getBoundingBox().getHeight());
			}
			else if(to1.getQor() == Geometry.VERTICAL && 
					(to1.getBoundingBoxUpperLeftY() > to2.getBoundingBoxLowerRightY() || 
							to2.getBoundingBoxUpperLeftY() > to1.getBoundingBoxLowerRightY())) {
				distance = Math.min(Math.abs(bb1.getBoundingBoxUpperLeftY() - bb2.getBoundingBoxLowerRightY()), 
						Math.abs(bb2.getBoundingBoxUpperLeftY() - bb1.getBoundingBoxLowerRightY()));
				height_r = Math.max(bb1.getBoundingBox().getWidth(), bb2.getBoundingBox().getWidth()) / Math.min(bb1.getBoundingBox().getWidth(), bb2.getBoundingBox().getWidth());
			}

			String text1 = to1.getText();
			String text2 = to2.getText();

			if(distance < this.m_inline_max_word_dist) {
				if(compare_height == true && ((height_r < inline_word_height_ratio_thresh) || (text1 != null && text1.equals("-")) || (text2 != null && text2.equals("-")) || (text1 != null && text1.equals(".")) || (text2 != null && text2.equals("."))))
					return true;
				return true;
			}
		}
		return false;
	}

	
	
	/**
	 * Sorts tos in place, then returns a copy from which any object lying inside another object is
	 * removed, unless getWordFromdictionary is true for it. The input list keeps every object, and
	 * containers are never removed by this check.
	 */
	private DList removeWordNoises(DList tos) {
		Sorting.sort(tos, new RufConcreteObject.HorizontalObjComparator());

		DList newtos = (DList)tos.clone();
		Enumeration it3 = newtos.elements();
		while(it3.hasMoreElements()) {
			TextObject to = (TextObject)it3.nextElement();
			Enumeration it4 = newtos.elements();
			while(it4.hasMoreElements()) {
				TextObject to2 = (TextObject)it4.nextElement();
				if(!to.equals(to2) && to2.isInside(to)) {
					if(!to2.getWordFromdictionary()) {
						newtos.remove(to2);
					}
				}
			}
		}
		return newtos;
	}
	
	/**
	 * Sorts the lines in place. For each consecutive pair whose figureHorizOverlapProportion
	 * exceeds 0.2, adds a box from the right edge of the first line to the left edge of the next,
	 * spanning the first line's vertical extent.
	 */
	public static DList findWhiteSpacesInBetweenTextLines(DList tls) {
		DList spaces = new DList();
		Sorting.sort(tls, new RufConcreteObject.HorizontalObjComparator());

		for(int i = 0; i < tls.size() - 1; i ++) {
			TextLine tl = (TextLine)tls.at(i);
			TextLine tlnext = (TextLine)tls.at(i + 1);
			BoundingBox bb = tl.getBoundingBox();
			BoundingBox bbnext = tlnext.getBoundingBox();
			if(BoundingBox.figureHorizOverlapProportion(bb, bbnext) > 0.2) {
				BoundingBox bbspace = new BoundingBox(bb.getLR_X(), bb.getUL_Y(), bbnext.getUL_X(), bb.getLR_Y());
				spaces.add(bbspace);
			}
		}

		
		return spaces;
	}
	
	
	/**
	 * Applies fixed text replacements to every TBT_INDEX column and stores the result as corrected
	 * text, leaving getText unchanged. The anchored forms handle a word at the end of the title,
	 * where no trailing space follows. Since "5ECTION" is replaced first, "5ECTIONS" is already
	 * fixed before its own rule runs.
	 */
	private void fixOCRErrorForDrawingTitleTCs() {
		DList tcs = m_readingorder_tcs;
		
		DList dttcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBT_INDEX);
		Enumeration it = dttcs.elements();
		while(it.hasMoreElements()) {
			TitleBlockTextColumn tc = (TitleBlockTextColumn)it.nextElement();
			String text = tc.getText();
			text = text.replaceAll(" PUN ", " PLAN ");
			text = text.replaceAll("5ECTION", "SECTION");
			text = text.replaceAll("5ECTIONS", "SECTIONS");			
			text = text.replaceAll(" PUN$", " PLAN");
			text = text.replaceAll(" PUNS ", " PLANS ");
			text = text.replaceAll(" PUNS$", " PLANS");
			tc.setCorrectedText(text);	
			
		}
	}

	/**
	 * Learns three number formats by majority over the TBN_INDEX columns, normalises each number
	 * text, and finally repairs a middle number in a run of three.
	 */
	private void fixOCRErrorForDrawingNumberTCs() {
		DList tcs = m_readingorder_tcs;
		
		DList dntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBN_INDEX);
		Enumeration it = dntcs.elements();
		int dn_start_with_number_count = 0;
		int dn_afterdash_is_number_count = 0;
		int dn_beforedot_is_number_count = 0;
		Sorting.sort(dntcs, new RufConcreteObject.HorizontalColumnComparator(0.2));
		while(it.hasMoreElements()) {
			TextColumn tc = (TextColumn)it.nextElement();
			String text = tc.getText();
			if(text.matches("^\\d.*"))
				dn_start_with_number_count ++;
			if(text.matches(".+-\\d.*"))
				dn_afterdash_is_number_count ++;			
			if(text.matches(".+\\d+\\..*"))
				dn_beforedot_is_number_count ++;			
		}
		// A flag is set only when strictly more than half the columns match, using integer
		// division: with 7 columns, 7 / 2 = 3, so 4 matches are needed.
		if(dn_start_with_number_count > (dntcs.size()) / 2)
			m_dn_start_with_number = true;
		else
			m_dn_start_with_number = false;
		if(dn_afterdash_is_number_count > (dntcs.size()) / 2)
			m_dn_afterdash_is_number = true;
		else
			m_dn_afterdash_is_number = false;
		if(dn_beforedot_is_number_count > (dntcs.size()) / 2)
			m_dn_beforedot_is_number = true;
		else
			m_dn_beforedot_is_number = false;
				
		it = dntcs.elements();
		while(it.hasMoreElements()) {
			TitleBlockTextColumn tc = (TitleBlockTextColumn)it.nextElement();
			String text = tc.getText();
			//normalize o into 0 for drawing number column
			
			text = text.replaceAll("[Oo]$", "0");
			text = text.replaceAll("OI", "01");
			text = text.replaceAll("IO", "10");
			text = text.replaceAll("OO", "00");
			
			text = TitleBlockTextFeature.fixDrawingNumberOCRError(text, m_dn_start_with_number, m_dn_afterdash_is_number, m_dn_beforedot_is_number);
			tc.setCorrectedText(text);
		}
		
		//fix a middle number only when its neighbours are exactly two apart
		for(int i = 0; i < dntcs.size() - 2; i ++) {
			String text1 = ((TitleBlockTextColumn)dntcs.at(i)).getCorrectedText();
			String text2 = ((TitleBlockTextColumn)dntcs.at(i + 1)).getCorrectedText();
			String text3 = ((TitleBlockTextColumn)dntcs.at(i + 2)).getCorrectedText();
			String dn1 = text1.replaceAll("\\D", "");
			String dn2 = text2.replaceAll("\\D", "");
			String dn3 = text3.replaceAll("\\D", "");
			// Entries without any digit cannot be compared and are left alone.
			if(dn1.length() == 0 || dn2.length() == 0 || dn3.length() ==0)
				continue;
			int index1 = Integer.valueOf(dn1);
			int index2 = Integer.valueOf(dn2);
			int index3 = Integer.valueOf(dn3);
			if(index3 - index1 == 2 && index2 - index1 != 1) {
				index2 = index1 + 1;
				String dn2digits = Integer.toString(index2);
				String dn1digits = dn1.replaceAll("^\\D*", "");
				int ndigit = 0;
				// Keeps leading zeros: for dn1 "0101", the loop strips one zero and prefixes one,
				// so 102 becomes "0102", matching the digit count of the neighbour.
				while(dn1digits.matches("^0.*")) {
					dn1digits = dn1digits.substring(1, dn1digits.length());
					dn2digits = 0 + dn2digits;
				}
				ndigit = 0;
				for(int j = 0; j < text1.length(); j ++) {
					if(text1.substring(j, j+1).matches("\\D")) {
						text2 = text2.substring(0, j) + text1.substring(j, j+1);
					}
					else {
						text2 = text2.substring(0, j) + dn2digits.substring(ndigit, ndigit + 1);
						ndigit ++;
					}
				}
				((TitleBlockTextColumn)dntcs.at(i + 1)).setCorrectedText(text2);
			}
		}
	}
	
	/**
	 * Writes two tab-separated lines per reading-order column: the text with spaces removed tagged
	 * "Drawing Number" with the column box, then the same text tagged "Drawing Title" with the
	 * union box of the linked columns. Every column is expected to have at least one linked
	 * column, since the title box is read unchecked. The writer is closed in finally even when
	 * writing fails.
	 */
	public void outputDrawingNumberAndDrawingTitleInformations(String test_file_name) throws IOException {
		String[][] title_num = new String[m_readingorder_tcs.size()][2];
		int i = 0;
		Enumeration it = m_readingorder_tcs.elements();
		BufferedWriter bw = new BufferedWriter(new FileWriter(test_file_name));
		try {
		while(it.hasMoreElements()) {
			TitleBlockTextColumn tc = (TitleBlockTextColumn)it.nextElement();
			String number = tc.getText();
			number = number.replaceAll(" ", "");
			Enumeration it2 = tc.m_linking_objects.elements();
			String title = "";
			bw.write(number + "\t" + "Drawing Number" + "\t(" + tc.getBoundingBoxUpperLeftX() + ", " + tc.getBoundingBoxUpperLeftY() + ", " 
					+ tc.getBoundingBoxLowerRightX() + ", " + tc.getBoundingBoxLowerRightY() + ")");		
			bw.newLine();
			BoundingBox bb = null;
			while(it2.hasMoreElements()) {
				TitleBlockTextColumn tc2 = (TitleBlockTextColumn)it2.nextElement();
				title += (tc2.getText() + " ");
				if(bb == null)
					bb = tc2.getBoundingBox();
				else
					bb = BoundingBox.unionBoundingBoxes(bb, tc2.getBoundingBox());
			}
			bw.write(number + "\t" + "Drawing Title" + "\t(" + bb.getBoundingBoxUpperLeftX() + ", " + bb.getBoundingBoxUpperLeftY() + ", " 
				+ bb.getBoundingBoxLowerRightX() + ", " + bb.getBoundingBoxLowerRightY() + ")");		
			bw.newLine();			
			if(title.trim() != "" && number.trim() != "") {
				title_num[i][0] = title;
				title_num[i][1] = number;
				i++;
			}
		}
		} finally {
			bw.close();
		}
	}
	

	/**
	 * Replaces each page zone's text fields with the result of breaking up intersecting columns
	 * within that zone only.
	 */
	public void recreateTextFieldsForTBIP() {
		DList pagezones = this.getPageZones();
		
		Enumeration it_zones = pagezones.elements();
		while(it_zones.hasMoreElements()) {
			PageZone pz = (PageZone)it_zones.nextElement();
			DList tcs = pz.getTextFields();
			tcs = breakupTCsThatIntersectWithOtherTCs(tcs);		
			pz.setTextFields(tcs);
		}
	}
	
	/**
	 * Sorts tcs in place and compares each column with the columns reached by a copy of the outer
	 * iterator. When two boxes intersect, the lines of the first column that vertically overlap
	 * the other box are moved into new columns. The first column is then rebuilt from its
	 * remaining lines. The result is the surviving originals plus all newly built columns.
	 */
	public DList breakupTCsThatIntersectWithOtherTCs(DList tcs) {
		Sorting.sort(tcs, TitleBlockPage.horizObjComparater);			
		DList new_tcs = new DList();
		
		DListIterator it_tc = tcs.begin();
		while(it_tc.hasMoreElements()) {
			boolean found = false;
			TitleBlockTextColumn tc = (TitleBlockTextColumn)it_tc.nextElement();
			BoundingBox tc_bb = tc.getBoundingBox();
			DListIterator it_tc2 = (DListIterator)it_tc.clone();
			
			while(it_tc2.hasMoreElements()) {
				DList newtls = new DList();
				TitleBlockTextColumn tc2 = (TitleBlockTextColumn)it_tc2.nextElement();
				if(tc2.equals(tc))
					continue;
				BoundingBox tc2_bb = tc2.getBoundingBox();
				// The column box is re-read after lines leave it; once it is null or invalid the
				// column has no lines left, so the inner scan stops.
				if(BoundingBox.figureIntersectProportion(tc_bb, tc2_bb) > 0) {
					DList tctls = tc.getTextLines();
					Sorting.sort(tctls, TitleBlockPage.horizObjComparater);			
					Enumeration it_tl = tctls.elements();
					while(it_tl.hasMoreElements()) {
						TextLine tl = (TextLine)it_tl.nextElement();
						BoundingBox tl_bb = tl.getBoundingBox();
						if(BoundingBox.figureVertOverlapProportion(tl_bb, tc2_bb) > 0) {
							found = true;
							tc.removeSupportTextLine(tl);
							if(!newtls.contains(tl))
								newtls.add(tl);
						}
					}
					if(found == true && newtls.size() > 0)
						createTextColumns(newtls, Geometry.VERTICAL, new_tcs);
					tc_bb = tc.getBoundingBox();
					if(tc_bb == null || tc_bb.bboxIsValid() == false)
						break;
				}
			}
			// A column that lost any line is removed and its remaining lines regrouped, since the
			// gap left by the removed lines may split it.
			if(found == true) {
				DList tls = tc.getTextLines();
				tcs.remove(tc);
				createTextColumns(tls, Geometry.VERTICAL, new_tcs);
			}
		}
		tcs = Util.setUnion(tcs, new_tcs);
		return tcs;
	}
	
	/**
	 * Counts, for each x from start_x to end_x inclusive, how many boxes cover it, with boxes
	 * clipped to the range. Example: start 100, end 109 gives 10 cells; a box spanning x 95-103
	 * adds 1 to cells 0 through 3.
	 */
	public static int[] projectBoundingBoxHorizontally(double start_x, double end_x, DList tos) {
		int data_length = (int)(end_x - start_x + 1);
		int[] profile = new int[data_length];
		Enumeration it = tos.elements();
		while(it.hasMoreElements()) {
			IBoundingBox bb = (IBoundingBox)it.nextElement();
			int start_index = (int)Math.max(bb.getBoundingBoxUpperLeftX(), start_x);
			int end_index = (int)Math.min(bb.getBoundingBoxLowerRightX(), end_x);
			//profile indices are relative to start_x
			for(int i = start_index; i <= end_index; i++) {
				profile[i - (int)start_x]++;
			}
		}
		return profile;
	}

	
	/**
	 * Vertical twin of the horizontal projection: cell i counts boxes covering y = start_y + i,
	 * with boxes clipped to the range.
	 */
	public static int[] projectBoundingBoxVertically(double start_y, double end_y, DList tos) {
		int data_length = (int)(end_y - start_y + 1);
		int[] profile = new int[data_length];
		Enumeration it = tos.elements();
		while(it.hasMoreElements()) {
			IBoundingBox bb = (IBoundingBox)it.nextElement();
			int start_index = (int)Math.max(bb.getBoundingBoxUpperLeftY(), start_y);
			int end_index = (int)Math.min(bb.getBoundingBoxLowerRightY(), end_y);
			//profile indices are relative to start_y
			for(int i = start_index; i <= end_index; i++) {
				profile[i - (int)start_y]++;
			}
		}
		return profile;
	}

	/**
	 * Removes from vtsl each line whose box intersects any line of tls; a null list on either side
	 * leaves vtsl unchanged.
	 */
	public static void removeIntersectLines(DList vtsl, DList tls) {
		if(vtsl == null | tls == null)
			return;
		Enumeration it = vtsl.elements();
		while(it.hasMoreElements()) {
			TextLine tl = (TextLine)it.nextElement();
			Enumeration it2 = tls.elements();
			while(it2.hasMoreElements()) {
				TextLine tl2 = (TextLine)it2.nextElement();
				BoundingBox bb = tl2.getBoundingBox();
				if(BoundingBox.intersectBoundingBoxes(tl.getBoundingBox(), bb) != null) {
					vtsl.remove(tl);
					break;
				}
			}
		}
	}

	/**
	 * Builds m_dt_dns and m_dtdn_xys from the TBN_INDEX columns in sorted order. The first linked
	 * column is read without a check, so each number column must have a link; findTitleNumberPairs
	 * ensures this by relabelling unlinked ones. The title is the space-joined corrected text of
	 * all linked columns, and its box is their union.
	 */
	private void convertDrawingNumberTitlePairLinksIntoStringArray() {
		DList tcs = m_readingorder_tcs;
		DList dntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBN_INDEX);
		Sorting.sort(dntcs, new RufConcreteObject.HorizontalColumnComparator(0.2));
		
		// With no number columns, the arrays from an earlier run are kept.
		if(dntcs.size() == 0)
			return;
		String[][] title_num = new String[dntcs.size()][2];
		String[][] xys = new String[dntcs.size()][2];
		int i = 0;
		Enumeration it = dntcs.elements();
		while(it.hasMoreElements()) {
			TitleBlockTextColumn dntc = (TitleBlockTextColumn)it.nextElement();
			String number = "";
			if(dntc.getLabel() == TitleBlockTextFeature.TBN_INDEX)
				number = dntc.getCorrectedText();
			Enumeration it2 = dntc.m_linking_objects.elements();
			TitleBlockTextColumn dttc = (TitleBlockTextColumn)it2.nextElement();
			String title = dttc.getCorrectedText();
			title += " ";
			BoundingBox dtbb = dttc.getBoundingBox();
			while(it2.hasMoreElements()) {
				dttc = (TitleBlockTextColumn)it2.nextElement();
				title += (dttc.getCorrectedText() + " ");
				dtbb = BoundingBox.unionBoundingBoxes(dtbb, dttc);
			}

			// Rows with a blank title or number are skipped, and the arrays are trimmed to the
			// kept count, so m_dt_dns and m_dtdn_xys stay row-aligned.
			if(!title.trim().isEmpty() && !number.trim().isEmpty()) {
				title_num[i][0] = title;
				title_num[i][1] = number;
				xys[i][0] = "" + dtbb.getUL_X() + " " + dtbb.getUL_Y() + " " + 
					dtbb.getLR_X() + " " + dtbb.getLR_Y();
				xys[i][1] = "" + dntc.getUL_X() + " " + dntc.getUL_Y() + " " + 
					dntc.getLR_X() + " " + dntc.getLR_Y();
				i++;
			}
		}
		title_num = Arrays.copyOf(title_num, i);
		xys = Arrays.copyOf(xys, i);
		for(i = 0; i < title_num.length; i++)
			System.out.println(title_num[i][0] + "\t" + title_num[i][1]);
		this.m_dt_dns = title_num;
		this.m_dtdn_xys = xys;
	}
	
	
	/**
	 * Classifies every word of each line with the WEKA run after turning commas into dots and
	 * removing spaces. Words whose second class probability is below 0.6 are detached from their
	 * line, and the rest are returned. A line is removed from vtls when its object list is empty
	 * after the pass.
	 */
	public static DList findDrawingNumbers(WekaRun wkr, DList vtls) throws Exception {
		DList dntcs = new DList();
		double threshold = 0.6;
		Enumeration itl = vtls.elements();
		while(itl.hasMoreElements()) {
			float line_distribution = 0.0f;
			TitleBlockTextLine tl = (TitleBlockTextLine)itl.nextElement();
			DList tos = tl.getTextObjectsDL();
			float[] values = new float[tos.size()];
			int i = 0;
			Enumeration it = tos.elements();
			while(it.hasMoreElements()) {
				TextObject to = (TextObject)it.nextElement();
				String text = to.getText();
				text = text.replaceAll(",", ".");
				text = text.replaceAll(" ", "");
				double[] distribution = TitleBlockIndexPage.getDrawingNumberClassDistribution(wkr, text);				
				if(distribution[1] < threshold) {
					tl.removeSupportTO(to);
					continue;
				}
				dntcs.add(to);
			}
			if(tos.size() == 0) {
				vtls.remove(tl);
			}
		}
		
		return dntcs;
	}

	/**
	 * For each line, gathers the objects aligned with it: in vertical mode, vertical overlap above
	 * the shared threshold and a width ratio below 2 (e.g. widths 60 and 40 give 1.5). Otherwise,
	 * horizontal overlap plus a gap ratio below m_inline_word_dist_ratio_thresh. The aligned
	 * objects are kept only when there are fewer of them than the line already holds.
	 */
	public DList findAddtionalDrawingNumbers(DList tos, DList vlines, int orientation) {
		DList add_dns = new DList();
		
		Enumeration itl = vlines.elements();
		DList add_aligned_dns = new DList();
		while(itl.hasMoreElements()) {
			TitleBlockTextLine tl = (TitleBlockTextLine)itl.nextElement();
			BoundingBox bl = tl.getBoundingBox();
			int num_dns = tl.getTextObjectsDL().size();
			add_aligned_dns.clear();
			Enumeration it = tos.elements();
			while(it.hasMoreElements()) {
				TextObject to = (TextObject)it.nextElement();
				BoundingBox bo = to.getBoundingBox();
				float voverlap = BoundingBox.figureVertOverlapProportion(bl, bo);
				float hoverlap = BoundingBox.figureHorizOverlapProportion(bl, bo);
				if(orientation == Geometry.VERTICAL) {
					float width_ratio = Math.max(bl.getWidth() / bo.getWidth(), bo.getWidth() / bl.getWidth());
					if(voverlap > TitleBlockPage.overlap_thresh && width_ratio < 2) {
						add_aligned_dns.add(to);
					}
				}
				else {
					float hdistance = Math.abs(bl.getLR_X() - bo.getUL_X()) / Math.max(bl.getHeight(), bo.getHeight());
					if(hoverlap > TitleBlockPage.overlap_thresh && hdistance < m_inline_word_dist_ratio_thresh) {
						add_aligned_dns.add(to);
					}
				}
			}
			if(add_aligned_dns.size() < num_dns) {
				for(int i = 0; i < add_aligned_dns.size(); i ++) 
					add_dns.add(add_aligned_dns.at(i));
			}
		}

		return add_dns;
	}
	
	
	/**
	 * Keeps objects whose second class probability exceeds 0.6 and whose left gap ratio from
	 * getTOLeftAndRightLinkDistanceRatio exceeds dist_threshold. An object with no left neighbour
	 * keeps the initial large value, so it passes any smaller threshold.
	 */
	public static DList findDrawingNumbersFromTos(WekaRun wkr, DList tos, DList vlines, double dist_threshold) throws Exception {
		DList dntcs = new DList();
		double threshold = 0.6;
		Enumeration it = tos.elements();
		while(it.hasMoreElements()) {
			TextObject to = (TextObject)it.nextElement();
			String text = to.getText();
			text = text.replaceAll(",", ".");
			text = text.replaceAll(" ", "");
			double[] distribution = TitleBlockIndexPage.getDrawingNumberClassDistribution(wkr, text);				
			if(distribution[1] > threshold) {
				float[] dist = TitleBlockIndexPage.getTOLeftAndRightLinkDistanceRatio(to, vlines);
				
				if(dist[0] > dist_threshold) {
					dntcs.add(to);
				}
			}
		}
				
		return dntcs;
	}
	
	
	/**
	 * Greedy line building: objects are sorted by x or y, then each joins the first existing line
	 * that meets the orientation rule, or starts a new line. After a tentative join, a 4-pixel
	 * strip through the centre of each entry of otherlines is tested. If that strip cuts the grown
	 * line, the join is undone and the search moves on to the next line.
	 */
	public DList findAlignedTOsAndCreateTextLinesWithoutIntersectOtherLines(DList tos, DList otherlines, int orientation) {
		DList tls = new DList();
		
		if(orientation == Geometry.HORIZONTAL) {
			Sorting.sort(tos, xasdComparater);
		}
		else
			Sorting.sort(tos, yasdComparater);
		
		Enumeration it = tos.elements();
		
		while(it.hasMoreElements()) {
			TextObject to = (TextObject)it.nextElement();
			BoundingBox bo = to.getBoundingBox();
			Enumeration itl = tls.elements();
			if(tls.size() == 0) {
				TitleBlockTextLine tl2 = new TitleBlockTextLine();
				tl2.addSupportTO(to);
				tls.add(tl2);
			}
			else {
				
				TextLine tl = null;
				boolean found = false;
				while(itl.hasMoreElements()) {
					tl = (TitleBlockTextLine)itl.nextElement();
					BoundingBox bl = tl.getBoundingBox();
					float voverlap = BoundingBox.figureVertOverlapProportion(bl, bo);
					float hoverlap = BoundingBox.figureHorizOverlapProportion(bl, bo);
					
					if(orientation == Geometry.VERTICAL) {
						float width_ratio = Math.max(bl.getWidth() / bo.getWidth(), bo.getWidth() / bl.getWidth());
						if(voverlap > TitleBlockPage.overlap_thresh && hoverlap < 0.1 && width_ratio < 3) {
							found = true;
						}
					}
					else {
						float hdistance = Math.abs(bl.getLR_X() - bo.getUL_X()) / Math.max(bl.getHeight(), bo.getHeight());
						if(hoverlap > TitleBlockPage.overlap_thresh && voverlap < 0.1 && hdistance < m_inline_word_dist_ratio_thresh) {
							found = true;
						}
					}

					if(found == true && tl != null) {
						tl.addSupportTO(to);
						//check if the line intersects with separators
						if(otherlines != null) {
							Enumeration itol = otherlines.elements();
							while(itol.hasMoreElements()) {
								RufConcreteObject otl = (RufConcreteObject)itol.nextElement();
								BoundingBox obo = otl.getBoundingBox();
								BoundingBox cbo;
								// In horizontal mode the strip is vertical, 2 pixels either side
								// of the centre x and spanning the entry's height; in vertical
								// mode it is the transposed strip.
								if(orientation == Geometry.HORIZONTAL) 
									cbo = new BoundingBox(((float)obo.getUL_X() + (float)obo.getLR_X()) / 2 - 2, obo.getUL_Y(), ((float)obo.getUL_X() + (float)obo.getLR_X()) / 2 + 2, obo.getLR_Y());
								else
									cbo = new BoundingBox(obo.getUL_X(), ((float)obo.getUL_Y() + (float)obo.getLR_Y()) / 2 - 2, obo.getLR_X(), ((float)obo.getUL_Y() + (float)obo.getLR_Y()) / 2 + 2);																
								if(BoundingBox.intersectBoundingBoxes(cbo, tl.getBoundingBox()) != null) {
									tl.removeSupportTO(to);
									found = false;
									break;
								}
							}
						}
						if(found == true)
							break;
					}
				}
				if(found == false) {
					TitleBlockTextLine tl2 = new TitleBlockTextLine();
					tl2.addSupportTO(to);
					tls.add(tl2);
				}
			}
		}
		return tls;
	}

	

	
	
	/**
	 * Sorts both lists by y. Each number is linked to the first column in that order that overlaps
	 * it by more than 0.5 and starts right of its right edge. The search stops at that column even
	 * when the number was already linked, so each number gets at most one link.
	 */
	public static void findDrawingNumberTitlePairs(DList tls, DList dns) {
		if(dns == null)
			return;
		Sorting.sort(dns, yasdComparater);
		Sorting.sort(tls, yasdComparater);
		Enumeration itnum = dns.elements();
		while(itnum.hasMoreElements()) {
			Enumeration itline = tls.elements();
			TitleBlockTextColumn dn = (TitleBlockTextColumn)itnum.nextElement();
			while(itline.hasMoreElements()) {
				TitleBlockTextColumn tl = (TitleBlockTextColumn)itline.nextElement();
				float overlap = BoundingBox.figureHorizOverlapProportion(dn.getBoundingBox(), tl.getBoundingBox());
				if(overlap > 0.5 && dn.getBoundingBoxLowerRightX() < tl.getBoundingBoxUpperLeftX()) {
					if(dn.m_linking_objects.size() == 0) {
						dn.m_linking_objects.add(tl);
						tl.m_linking_objects.add(dn);
					}
					break;
				}			
			}	
		}

	}
	
	
	/**
	 * Returns true when the link's left end, the one whose right edge lies before the other's left
	 * edge, is labelled TBN_INDEX. Overlapping ends give false.
	 */
	public static boolean linkContainsDrawingNumbersToTheLeft(VoronoiRidgeSegmentLink vrsl, DList dns) {
		boolean ret = false;
		
		TitleBlockTextColumn tc1 = (TitleBlockTextColumn)vrsl.getRO1();
		TitleBlockTextColumn tc2 = (TitleBlockTextColumn)vrsl.getRO2();
		BoundingBox bb1 = tc1.getBoundingBox();
		BoundingBox bb2 = tc2.getBoundingBox();
		if(bb1.getBoundingBoxLowerRightX() < bb2.getBoundingBoxUpperLeftX()) {
			if(tc1.getLabel() == TitleBlockTextFeature.TBN_INDEX)
				return true;
		}
		else if(bb2.getBoundingBoxLowerRightX() < bb1.getBoundingBoxUpperLeftX()) {
			if(tc2.getLabel() == TitleBlockTextFeature.TBN_INDEX)
				return true;
		}
		return ret;	
	}

	/**
	 * Builds a page for side index 8, reads its bitmap at the given resolution and runs the OCR
	 * stage. Any exception is printed and null is returned, so callers must check for null.
	 */
	public static TitleBlockIndexPage processPageFromImage(String drawing_dir, String base_name, int page_resolution, boolean preprocess) {
		System.out.println("process Index Page " + base_name);
		try {
			TitleBlockIndexPage tbp = new TitleBlockIndexPage(drawing_dir, base_name, 8);
			tbp.m_resolution = page_resolution;
			tbp.readBitmap();
			tbp.processPageFromImage(preprocess);
			return tbp;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * With a loaded image, optional preprocessing splits off line art (200 is passed to
	 * linesNolinesSeparation): the text bitmap is OCRed and the third bitmap yields m_vlines.
	 * Without an image, the source file is copied to the OCR directory instead, and m_vlines is
	 * not touched. Either way the parsed objects go into a single page zone. Callers only see a
	 * new bare Exception; the original trace is printed.
	 */
	public void processPageFromImage(boolean preprocess) throws Exception {
		try {
			DList pagezones = new DList();
			PageZone pz = new PageZone();
			DList txt_objs = new DList();
			if(this.m_source_image != null) {
				Bitmap bmps[] = new Bitmap[3];
				bmps[0] = this.getSourceImage();
				DList vlines = new DList();
				if(preprocess) {
					bmps = TitleBlockSegmentation.linesNolinesSeparation(this.getSourceImage(), 200);
					vlines = PageZone.gatherBitmapObjects(bmps[2], 1, bmps[2].getHeight());
				}
				pz = new PageZone(bmps[0]);
				pagezones.add(pz);
				this.setPageZones(pagezones);
				savePageImageToDefaultOcrDir(bmps[0], 0);
				ocrPageImageAndSaveToFile();
				
				txt_objs = parseOCRResultAndReturnTextObjects(getOCRResultFileName(), true);
				this.m_vlines = vlines;
			}
			else {
				pagezones.add(pz);
				this.setPageZones(pagezones);
				String source_file_pathname = getDrawingFullPathNameFromBaseName();
				GeneralOCRFacility.copyImageToOCRImageDir(new File(source_file_pathname));
				ocrPageImageAndSaveToFile();
				txt_objs = parseOCRResultAndReturnTextObjects(getOCRResultFileName(), true);		
			}			
			pz.setTextObjects(txt_objs);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new Exception();
		}
	}

	/**
	 * Draws every zone, then each number column with its linked columns, framed by two blue
	 * rectangles 1 and 2 pixels outside their union box.
	 */
	@Override
	public Object view() {
		Enumeration iterator = this.m_page_zones.elements();
		while(iterator.hasMoreElements()) {
			PageZone pz = (PageZone)iterator.nextElement();
			pz.view();
		}
		
		DList dntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(m_readingorder_tcs, TitleBlockTextFeature.TBN_INDEX);
		if(dntcs.size() > 0) {
			Enumeration it3 = dntcs.elements();
			while(it3.hasMoreElements()) {
				TitleBlockTextColumn tc = (TitleBlockTextColumn)it3.nextElement();
				tc.view();
				BoundingBox bb = new BoundingBox(tc.getBoundingBox());
				Enumeration it2 = tc.m_linking_objects.elements();
				while(it2.hasMoreElements()) {
					TitleBlockTextColumn tc2 = (TitleBlockTextColumn)it2.nextElement();
					tc2.view();
					bb = BoundingBox.unionBoundingBoxes(bb, tc2.getBoundingBox());
				}
				BoundingBox newbb = new BoundingBox(bb.getUL_X() - 2, bb.getUL_Y() - 2, bb.getLR_X() + 2, bb.getLR_Y() + 2);			
				BoundingBox newbb2 = new BoundingBox(bb.getUL_X() - 1, bb.getUL_Y() - 1, bb.getLR_X() + 1, bb.getLR_Y() + 1);			
				newbb.view(0, s.blue);
				newbb2.view(0, s.blue);
			}
			
		}
		return this;
	}
		


	/**
	 * Sorts the links by x or y, depending on orientation, and feeds them one by one to
	 * addToTextLines, which grows tls.
	 */
	public static DList createTextLines(DList horiz_links, int orientation) {
		DList tls = new DList();
		Enumeration it3 = horiz_links.elements();
		if(orientation == Geometry.HORIZONTAL)
			Sorting.sort(horiz_links, xasdvrslComparater);
		else
			Sorting.sort(horiz_links, yasdvrslComparater);
		
		while(it3.hasMoreElements()) {
			VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)it3.nextElement();
			addToTextLines(vrsl, tls);
		}
		return tls;
	}
	
	
	/**
	 * Aliases must be registered before the surrogate is serialised; an IOException is printed and
	 * rethrown.
	 */
	@Override
	public void toXML(String full_name) throws Exception {
		TitleBlockXStreamOutputSetup.createAliases();
		SurrogateForTitleBlockIndexPage stbp = new SurrogateForTitleBlockIndexPage(this);
		try {
			XStreamSerialization.toXML(stbp, full_name);
		}
		catch(IOException e) {
			e.printStackTrace();
			throw e;
		}

	}
	
	/**
	 * Saves only the table rows and base name as a ground-truth XML at the same path pattern
	 * fromXML reads.
	 */
	public static void createGrdTruthAndSaveToXML(String[][] parsed_index_table, String drawing_dir, String datadir, String base_name) throws Exception {
		TitleBlockIndexPage tip = new TitleBlockIndexPage();
		tip.m_base_name = base_name;
		tip.m_dt_dns = parsed_index_table;
		tip.toXMLTableDataOnly(drawing_dir, datadir);
	}
	
	public void toXMLTableDataOnly(String drawing_dir, String datadir) throws Exception {
		TitleBlockXStreamOutputSetup.createAliases();
		// Path is drawing_dir/datadir/prefix+base_name.xml, the prefix taken for side 8, matching
		// fromXML.
		String xml_full_name = drawing_dir + TitleBlockTraining.s + datadir + TitleBlockTraining.s + TitleBlockPage.m_drawing_side_prefixes[8] + m_base_name + ".xml";
		SurrogateForTitleBlockIndexPage stbp = new SurrogateForTitleBlockIndexPage(this, true);
		try {
			XStreamSerialization.toXML(stbp, xml_full_name);
		}
		catch(IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Matches this page's parsed rows against tip_grd; the mapping returned by the static overload
	 * is not kept.
	 */
	public void matchIndexTableWithGrdTruth(TitleBlockIndexPage tip_grd, Object object) throws IOException {
		String[][] parsed_table = m_dt_dns;
		
		matchIndexTableWithGrdTruth(parsed_table, tip_grd);		
	}
	
	
	/**
	 * Builds a square cost matrix sized by the longer table. Padding cells cost factor * 10, and
	 * real cells cost 1000 - score * factor. The score is the number similarity when it is at
	 * least the title similarity, else (number + 2 * title) / 3. Example: number 0.6 and title 0.9
	 * give (0.6 + 1.8) / 3 = 0.8.
	 */
	public static Hashtable matchIndexTableWithGrdTruth(String[][] parsed_table, TitleBlockIndexPage tipg) throws IOException {
		String[][] grdtruth_table = tipg.m_dt_dns;
		int tosize = grdtruth_table.length;
		int fromsize = parsed_table.length;
		int matrix_size = Math.max(fromsize, tosize);
		long [][] cost = new long[matrix_size][matrix_size];
		for(int i = 0; i < matrix_size; i ++) {
			for(int j = 0; j < matrix_size; j ++) {
				cost[i][j] = (long)(TitleBlockDrawingSetProcessing.factor) * 10;
			}
		}
		
		for(int i = 0; i < fromsize; i ++) {
			for(int j = 0; j < tosize; j ++) {
				double weight_dt = (double)TitleBlockTextFeature.stringMatching(parsed_table[i][0].toUpperCase(), grdtruth_table[j][0].toUpperCase());
				double weight_dn = (double)TitleBlockTextFeature.stringMatching(parsed_table[i][1].toUpperCase(), grdtruth_table[j][1].toUpperCase());
				if(weight_dn >= weight_dt)
					cost[i][j] = (long)(weight_dn * TitleBlockDrawingSetProcessing.factor);
				else
					cost[i][j] = (long)((weight_dn + weight_dt * 2) / 3 * TitleBlockDrawingSetProcessing.factor);
				cost[i][j] = (long)(1000 - cost[i][j]);
			}
		}
		
		WeightedBipartiteMatching wbm = TitleBlockDrawingSetProcessing.weighted_match(matrix_size, matrix_size, cost, -1);		
		
		// Mates of row vertices are offset by matrix_size, e.g. with size 5, mates[2] = 7 gives
		// ground-truth row 2; results outside the ground-truth table become -1.
		int[] mates = wbm.getMatching();
		Hashtable match_with_grdtruth_table = new Hashtable();
		for(int i = 0; i < fromsize; i++) {
			String test = parsed_table[i][1] + " " + parsed_table[i][0];
			System.out.print(i + " " + test + "\t**\t");
			int j = mates[i] - matrix_size;
			if((j < tosize) && (j >= 0)) {
				String grdth = grdtruth_table[j][1] + " " + grdtruth_table[j][0];
				System.out.println(j + " " + grdth + " " + (double)cost[i][j]);
				match_with_grdtruth_table.put(i, j);
			}
			else {
				System.out.println("----------------");
				match_with_grdtruth_table.put(i, -1);
			}
		}
		System.out.println("Total grd table entry " + tosize + "\t Total found entry " + fromsize);
		return match_with_grdtruth_table;	
	}
	
	
	/**
	 * Rebuilds a page from its XML surrogate, forcing the given base name and side index 8; the
	 * bitmaps are reloaded only on request.
	 */
	public static TitleBlockIndexPage fromXML(String drawing_dir, String index_table_xml_dir, String base_name, boolean loadImage) throws IOException {
		TitleBlockXStreamOutputSetup.createAliases();
		String xml_full_name = drawing_dir + TitleBlockTraining.s + index_table_xml_dir + TitleBlockTraining.s + TitleBlockPage.m_drawing_side_prefixes[8] + base_name + ".xml";
		SurrogateForTitleBlockIndexPage stp = (SurrogateForTitleBlockIndexPage)XStreamSerialization.fromXML(xml_full_name);
		
		stp.m_base_name = base_name;
		stp.m_drawing_side_index = 8;
		TitleBlockIndexPage tbp = stp.createTitleBlockIndexPage();
		if(loadImage)
			tbp.reconstructBitmapsAfterLoad(drawing_dir);
		return tbp;
	}
	
	/**
	 * Field assignment only, so both pages share the same zone and column lists afterwards.
	 */
	public void copy(TitleBlockPage tbp) {
		m_base_name = tbp.getBaseName();
		m_bbox = tbp.m_bbox;
		m_page_zones = tbp.m_page_zones;
		m_drawing_side_index = tbp.m_drawing_side_index;
		m_readingorder_tcs = tbp.m_readingorder_tcs;
	}

	/**
	 * Only two horizontal lines can pair. The alignment proportions are compared with
	 * m_alignment_ratio_thresh, and each line's left and centre alignment flags are set to 1 when
	 * aligned, else 0; addToTextColumn reads these flags. A pair qualifies when left- or
	 * centre-aligned, with height ratio below 1.5 (e.g. 20 and 28 give 1.4) and gap ratio below
	 * m_line_dist_ratio_thresh.
	 */
	@Override
	public boolean isLineInReadingOrder(TextLine tl1, TextLine tl2) {
		BoundingBox bb1 = tl1.getBoundingBox();
		BoundingBox bb2 = tl2.getBoundingBox();
		if(tl1.getOrientation() == tl2.getOrientation() && tl1.getOrientation() == Geometry.HORIZONTAL) {
			double distance = Math.min(Math.abs(bb1.getBoundingBoxUpperLeftY() - bb2.getBoundingBoxLowerRightY()), 
					Math.abs(bb2.getBoundingBoxUpperLeftY() - bb1.getBoundingBoxLowerRightY()));
			double distance_r = distance / (double)Math.max(bb1.getBoundingBox().getHeight(), bb2.getBoundingBox().getHeight());

			double height_r = (double)Math.max(bb1.getHeight(), bb2.getHeight()) / (double)Math.min(bb1.getHeight(), bb2.getHeight());
			double lar = BoundingBox.figureAlignmentProportion(tl1.getBoundingBox(), tl2.getBoundingBox(), 1);
			double car = BoundingBox.figureAlignmentProportion(tl1.getBoundingBox(), tl2.getBoundingBox(), 2);
			double rar = BoundingBox.figureAlignmentProportion(tl1.getBoundingBox(), tl2.getBoundingBox(), 0);
			
			if(lar < m_alignment_ratio_thresh) {
				tl1.m_left_alignment_count = 1;
				tl2.m_left_alignment_count = 1;
			}
			else {
				tl1.m_left_alignment_count = 0;
				tl2.m_left_alignment_count = 0;
			}
			if(car < m_alignment_ratio_thresh) {
				tl2.m_center_alignment_count = 1;
				tl1.m_center_alignment_count = 1;
			}
			else {
				tl2.m_center_alignment_count = 0;
				tl1.m_center_alignment_count = 0;
			}
			if((lar < m_alignment_ratio_thresh || car < m_alignment_ratio_thresh) && height_r < 1.5 
					&& distance_r < this.m_line_dist_ratio_thresh)
				return true;
		}
		return false;
	}

	/**
	 * Adds a line pair to tcs. When a column holds one of the lines, the other joins it only if
	 * the column's dominant alignment matches that line's flag. Otherwise the line starts a new
	 * column. A pair found in no column forms a new two-line column. The method returns true in
	 * every case.
	 */
	@Override
	public boolean addToTextColumn(TextLine tl1, TextLine tl2, DList tcs) {
		boolean found = false;
		Enumeration ittcs = tcs.elements();
		TextColumn tc = null;
		while(ittcs.hasMoreElements()) {
			tc = (TextColumn)ittcs.nextElement();
			TextLine tl_new = null;
			TextLine tl_exist = null;
			
			// Both lines already sit in one column, so nothing changes.
			if(tc.containsTextLine(tl1) && tc.containsTextLine(tl2)) {
				found = true;
				break;
			}

			if(tc.containsTextLine(tl1)) {
				tl_exist = tl1;
				tl_new = tl2;
			}
			else if(tc.containsTextLine(tl2)) {
				tl_exist = tl2;
				tl_new = tl1;
			}
				
			if(tl_new != null) {
				found = true;
				// Ties between the column's centre and left counts accept either flag on the new
				// line.
				if((tc.m_center_alignment_count >= tc.m_left_alignment_count && tl_new.m_center_alignment_count > 0) 
						|| (tc.m_left_alignment_count >= tc.m_center_alignment_count && tl_new.m_left_alignment_count > 0)) {
					tc.addSupportTextLine(tl_new);
					checkMergeTextColumns(tc, tl_new, tcs, ittcs);
					break;
				}
				else {
					tc = new TitleBlockTextColumn();
					tc.addSupportTextLine(tl_new); 
					tc.setOrientation(tl_new.getOrientation());
					checkMergeTextColumns(tc, tl_new, tcs, ittcs);
					tcs.add(tc);
				}
			}
		}
		if(found == false) {
			tc = new TitleBlockTextColumn();
			tc.addSupportTextLine(tl1);
			tc.addSupportTextLine(tl2);
			tc.setOrientation(tl1.getOrientation());
			tcs.add(tc);
		}
		return true;
	}

	/**
	 * Scans columns from the current position of the caller's iterator. Any column with the same
	 * alignment that also holds tl1 is absorbed into tc: its lines drop their TextFieldSupportRole
	 * relations before being added, and the absorbed column is removed from tcs.
	 */
	@Override
	public void checkMergeTextColumns(TextColumn tc, TextLine tl1, DList tcs, Enumeration it4) {
		Enumeration it2 = (Enumeration)(((DListIterator)it4).clone());
		int alignment_tc = tc.getAlignment();
		while(it2.hasMoreElements()) {
			TextColumn tc2 = (TextColumn)it2.nextElement();
			int alignment_tc2 = tc2.getAlignment();
			if(tc2.containsTextLine(tl1) && (alignment_tc2 == alignment_tc)) {
				DList tls2 = tc2.getTextLines();
				Enumeration it3 = tls2.elements();
				while(it3.hasMoreElements()) {
					TextLine tl3 = (TextLine)it3.nextElement();
					tl3.removeRelationsOfType("TextFieldSupportRole");
					tc.addSupportTextLine(tl3);
				}
				tcs.remove(tc2);
			}
		}
	}
	
	/**
	 * Labels non-title columns with more than line_size_threshold lines as TBN_INDEX when at least
	 * (lines + 2) / 2 lines pass isValidDNText, e.g. 3 of 5. In every TBN_INDEX column, lines
	 * holding a dictionary word but no digit move to a new IRR_INDEX column, and columns left
	 * empty are removed.
	 */
	public void findPotentialDNTCs(int line_size_threshold) {
		DList tcs = m_readingorder_tcs;
		
		for(int k = 0; k < tcs.size(); k ++) {
			TitleBlockTextColumn tc = (TitleBlockTextColumn)tcs.at(k);
			DList tls = tc.getTextLines();
			int dn_count = 0;
			if(tc.getLabel() != TitleBlockTextFeature.TBT_INDEX) {
				int line_size = tls.size();
				for(int i = 0; i < tls.size(); i ++) {
					TextLine tl = (TextLine)tls.at(i);
					DList tos = tl.getTextObjectsDL();
					String text = tl.getText();
					if(isValidDNText(text, tos))
						dn_count ++;
				}
				if(dn_count >= (line_size + 2)/ 2 && line_size > line_size_threshold)
					tc.setLabel(TitleBlockTextFeature.TBN_INDEX);
			}
            //check if one line contains a non-drawing-number word, create column for it
			if(tc.getLabel() == TitleBlockTextFeature.TBN_INDEX) {
				TitleBlockTextColumn irrtc = new TitleBlockTextColumn();
				irrtc.setLabel(TitleBlockTextFeature.IRR_INDEX);
				for(int i = 0; i < tls.size(); i ++) {
					TextLine tl = (TextLine)tls.at(i);
					String tltext = tl.getText();
					DList tltos = tl.getTextObjectsDL();
					boolean isdn = true;
					for(int j = 0; j < tltos.size(); j ++) {
						TextObject to = (TextObject)tltos.at(j);
						if(to.getWordFromdictionary() && tltext.matches(".*\\d.*") == false) {
							isdn = false;
							break;
						}
					}
					if(isdn == false) {
						irrtc.addSupportTextLine(tl);
						tc.removeSupportTextLine(tl);
					}
				}
				if(irrtc.getTextLines().size() > 0)
					tcs.add(irrtc);
				if(tc.getTextLines().size() == 0)
					tcs.remove(tc);
			}
 		}
		m_readingorder_tcs = tcs;
	}
	
	/**
	 * Labels a column TBT_INDEX when it has more than line_size_threshold lines and is left
	 * aligned. It also needs more than 2 * (lines - 1) words and at least 10 * (lines - 1)
	 * letters; e.g. 4 lines need over 6 words and 30 letters.
	 */
	public void findPotentialDTTCs(int line_size_threshold) {
		DList tcs = m_readingorder_tcs;
		for(int j = 0; j < tcs.size(); j ++) {
			TitleBlockTextColumn tc = (TitleBlockTextColumn)tcs.at(j);
			int word_size = tc.getTextObjectsDL().size();
			int line_size = tc.getTextLines().size();
			DList tos = tc.getTextObjectsDL();
			int chars_count = 0;
			for(int i = 0; i < tos.size(); i ++) {
				TextObject to = (TextObject)tos.at(i);
				String text = to.getText();
				chars_count += TitleBlockTextFeature.countAlphaChars(text);
			}
			if(line_size > line_size_threshold && word_size > 2 * (line_size - 1) && (chars_count >= 10 * (line_size - 1)) 
					&& tc.getAlignment() == Geometry.LEFTALIGNED) {
				tc.setLabel(TitleBlockTextFeature.TBT_INDEX);
			}
		}
		m_readingorder_tcs = tcs;
	}

	/**
	 * Links each number column with every title column that passes four tests: horizontal overlap
	 * above hoverlap_ratio_threshold, the side set by m_dn_dt_relation, the distance test and the
	 * separation test. Links are added both ways, so one number can gain several titles.
	 */
	public void findDrawingNumberAndDrawingTitleLink(DList dntcs, DList dttcs, DList other_tcs, int pass_number, double hoverlap_ratio_threshold) {
		Enumeration itdn = dntcs.elements();
		while(itdn.hasMoreElements()) {
			TitleBlockTextColumn dntc = (TitleBlockTextColumn)itdn.nextElement();
			BoundingBox dnbb = dntc.getBoundingBox();
			Enumeration itdt = dttcs.elements();
			while(itdt.hasMoreElements()) {
				TitleBlockTextColumn dttc = (TitleBlockTextColumn)itdt.nextElement();
				BoundingBox dtbb = dttc.getBoundingBox();
				float hoverlap = BoundingBox.figureHorizOverlapProportion(dnbb, dtbb);
				float hdistance = 0;
				boolean distance_criterior = false;

				// The gap is measured from whichever column starts further left, so it is negative
				// when the boxes overlap in x.
				if(dnbb.getBoundingBoxUpperLeftX() < dtbb.getBoundingBoxUpperLeftX())
					hdistance = dtbb.getUL_X() - dnbb.getLR_X();
				else
					hdistance = dnbb.getUL_X() - dtbb.getLR_X();
				
				if(m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_RIGHT || m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_RIGHT)
					distance_criterior = true;
				else if(pass_number == 1 || pass_number == 2) {
					if(hdistance < m_dn_dt_column_distance_thresh)
						distance_criterior = true;
				}
				else if(pass_number == 3)
					distance_criterior = true;
				
				boolean separation_criterior = false;

				// Index 0 counts separate blocking columns and index 1 those labelled TBN_INDEX.
				// Pass 1 with a two-column relation wants exactly one number column in between,
				// pass 2 wants no blocker at all, and pass 3 ignores blockers.
				int[] num_of_blocking_column = findOutIfTwoRCOsAreSeparatedByOtherRCOs(dntc, dttc, other_tcs, Geometry.HORIZONTAL);
				int blocking_dns = num_of_blocking_column[1];
				int blocking_tcs = num_of_blocking_column[0];
				if(pass_number == 1) {
					if((m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_RIGHT && blocking_tcs == 0)
							|| (m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT && blocking_tcs == 0)
							|| (m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_LEFT && blocking_dns == 1)
							|| (m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_RIGHT && blocking_dns == 1))
						separation_criterior = true;
				}
				else if(pass_number == 2) {
					if(blocking_tcs == 0)
						separation_criterior = true;
				}
				else if(pass_number == 3) {
					separation_criterior = true;
				}

				boolean dn_dt_relation = false;
				if((m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT || 
						m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_LEFT) && dnbb.getBoundingBoxUpperLeftX() < dtbb.getBoundingBoxUpperLeftX())
					dn_dt_relation = true;
				else if((m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_RIGHT || 
						m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_RIGHT) && dnbb.getBoundingBoxUpperLeftX() > dtbb.getBoundingBoxUpperLeftX())
					dn_dt_relation = true;

				if(hoverlap > hoverlap_ratio_threshold &&
						dn_dt_relation &&
						distance_criterior && separation_criterior) {
					if(dntc.m_linking_objects == null)
						dntc.m_linking_objects = new DList();
					dntc.m_linking_objects.add(dttc);
					if(dttc.m_linking_objects == null)
						dttc.m_linking_objects = new DList();
					dttc.m_linking_objects.add(dntc);
				}
			}
		}

	}
	
	
	
	/**
	 * Counts the columns of other_rcos lying between two columns, ignoring those two. The
	 * horizontal search box runs between the nearer right edge and the farther left edge, over the
	 * rows both share minus a pixel. A column blocks when more than 0.1 of it intersects the box.
	 * Index 0 counts runs of blockers not overlapping in x, and indices 1 and 2 count runs
	 * starting with TBN_INDEX and TBT_INDEX columns.
	 */
	public int[] findOutIfTwoRCOsAreSeparatedByOtherRCOs(TitleBlockTextColumn rco1, TitleBlockTextColumn rco2, DList other_rcos, int orientation) {
		BoundingBox bb;
		BoundingBox bb1 = rco1.getBoundingBox();
		BoundingBox bb2 = rco2.getBoundingBox();
		//find the area between the two objects
		if(orientation == Geometry.HORIZONTAL)
			bb = new BoundingBox(Math.min(bb1.getBoundingBoxLowerRightX(), bb2.getBoundingBoxLowerRightX()) + 1, Math.max(bb1.getBoundingBoxUpperLeftY(), bb2.getBoundingBoxUpperLeftY()) + 1, Math.max(bb1.getBoundingBoxUpperLeftX(), bb2.getBoundingBoxUpperLeftX() - 1), Math.min(bb1.getBoundingBoxLowerRightY(), bb2.getBoundingBoxLowerRightY()) - 1);
		else
			bb = new BoundingBox(Math.max(bb1.getBoundingBoxUpperLeftX(), bb2.getBoundingBoxUpperLeftX()), Math.min(bb1.getBoundingBoxUpperLeftY(), bb2.getBoundingBoxUpperLeftY()), Math.min(bb1.getBoundingBoxLowerRightX(), bb2.getBoundingBoxLowerRightX()), Math.max(bb1.getBoundingBoxLowerRightY(), bb2.getBoundingBoxLowerRightY()));
		
		int[] count = new int[3];

		if(bb == null) 
			return count;
		
		Enumeration it_links2 = other_rcos.elements();
		DList intersected_rcos = new DList();
		while(it_links2.hasMoreElements()) {
			TitleBlockTextColumn rco3 = (TitleBlockTextColumn)it_links2.nextElement();
			BoundingBox bb3 = rco3.getBoundingBox();
			if(rco3.equals(rco2) || rco3.equals(rco1)) 
				continue;
			float intersection = BoundingBox.figureIntersectProportion(bb3, bb);
			if(intersection > 0.1) {
				intersected_rcos.add(rco3);
			}
		}
		if(intersected_rcos.size() > 0) {
			count[0] = 1;
			TitleBlockTextColumn r1 = (TitleBlockTextColumn)intersected_rcos.at(0);
			if(r1.getLabel() == TitleBlockTextFeature.TBN_INDEX)
				count[1] = 1;
			else if(r1.getLabel() == TitleBlockTextFeature.TBT_INDEX)
				count[2] = 1;			
		}
		// The first blocker counted is the first one found, while the later runs come from the
		// sorted list, where each pair of neighbours disjoint in x adds one run.
		if(intersected_rcos.size() > 1) {
			Sorting.sort(intersected_rcos, new RufConcreteObject.HorizontalColumnComparator(0.2));
			for(int i = 0; i < intersected_rcos.size() - 1; i ++) {
				TitleBlockTextColumn r1 = (TitleBlockTextColumn)intersected_rcos.at(i);
				TitleBlockTextColumn r2 = (TitleBlockTextColumn)intersected_rcos.at(i+1);
				if(r1.getBoundingBoxUpperLeftX() > r2.getBoundingBoxLowerRightX() || r1.getBoundingBoxLowerRightX() < r2.getBoundingBoxUpperLeftX()) {
					count[0] ++;
					if(r2.getLabel() == TitleBlockTextFeature.TBN_INDEX)
						count[1] ++;
					else if(r2.getLabel() == TitleBlockTextFeature.TBT_INDEX)
						count[2] ++;			
				}
			}
			return count;
		}
		return count;
	}

	/**
	 * Scans sorted lines in runs that overlap the run's first line by more than 0.8, stopping
	 * after the fourth break. Lines in those runs matching "SHEET" or "SHEET NO." at 0.8 or more
	 * become single-line columns. A "SHEET NO." match is labelled TBNI_INDEX at once; a lone
	 * "SHEET" is labelled only when the next line in either sort order matches "NO.", and that
	 * line joins it.
	 */
	public DList getPotentialDrawingNumberIndicator(DList tls) {
		Sorting.sort(tls, new RufConcreteObject.HorizontalObjComparator());
		//find potential drawing indicators
		//right side, horizontally aligned, either start with an SHEET NO. XX or string "SHEET"
		DList dnitcs = new DList();    
		int line = 0;
		TextLine dni = null;
		for(int i = 0; i < tls.size() && line <= 3; i ++) {
			TextLine tl = (TextLine)tls.at(i);
			String word = tl.getText();
			for(int j = i; j < tls.size(); j ++) {
				TextLine tl2 = (TextLine)tls.at(j);
				if(BoundingBox.figureHorizOverlapProportion(tl.getBoundingBox(), tl2.getBoundingBox()) > 0.8) {
					String word2 = tl2.getText();
					if(TitleBlockTextFeature.stringMatching(word2.toUpperCase(), "SHEET") >= 0.8 ||
							TitleBlockTextFeature.stringMatching(word2.toUpperCase(), "SHEET NO.") >= 0.8) {
						TitleBlockTextColumn tc = new TitleBlockTextColumn();
						tc.addSupportTextLine(tl2);
						dnitcs.add(tc);
					}
				}
				else {
					line ++;
					i = j;
					break;
				}
			}
		}
			
		for(int j=0; j < dnitcs.size(); j++) {
			TitleBlockTextColumn tc = (TitleBlockTextColumn)dnitcs.at(j);
			if(TitleBlockTextFeature.stringMatching(tc.getText().toUpperCase(), "SHEET NO.") >= 0.8) {
				tc.setLabel(TitleBlockTextFeature.TBNI_INDEX);
			}
			else if(TitleBlockTextFeature.stringMatching(tc.getText().toUpperCase(), "SHEET") >= 0.8) {
				boolean found = false;
				for(int i = 0; i < tls.size(); ) {
					TextLine tl = (TextLine)tls.at(i);
					if(tl.getBoundingBox().equals(tc.getBoundingBox()) && i + 1 < tls.size()) {
						TextLine tlnext = (TextLine)tls.at(i+1);
						String word = tlnext.getText();
						if(TitleBlockTextFeature.stringMatching(word.toUpperCase(), "NO.") >= 0.8) {
							tc.addSupportTextLine(tlnext);
							found = true;
							tc.setLabel(TitleBlockTextFeature.TBNI_INDEX);
							break;
						}
					}
					i ++;
				}
				if(found == false) {
					Sorting.sort(tls, new RufConcreteObject.HorizontalColumnComparator(0.5));
					for(int i = 0; i < tls.size(); ) {
						TextLine tl = (TextLine)tls.at(i);
						if(tl.getBoundingBox().equals(tc.getBoundingBox()) && i + 1 < tls.size()) {
							TextLine tlnext = (TextLine)tls.at(i+1);
							String word = tlnext.getText();
							if(TitleBlockTextFeature.stringMatching(word.toUpperCase(), "NO.") >= 0.8) {
								tc.addSupportTextLine(tlnext);
								found = true;
								tc.setLabel(TitleBlockTextFeature.TBNI_INDEX);
								break;
							}
						}
						i ++;
					}
				}
			}
		}
		return dnitcs;
			
	}
	
	/**
	 * Clears every column's links, then links TBN_INDEX and TBT_INDEX columns with overlap above
	 * 0.1, treating all labelled columns as possible blockers. Any number or title column left
	 * without a partner is relabelled IRR_INDEX.
	 */
	public void findTitleNumberColumnPairs(int pass_number) {
		DList tcs = m_readingorder_tcs;
		Enumeration it = tcs.elements();
		while(it.hasMoreElements()) {
			TitleBlockTextColumn tc = (TitleBlockTextColumn)it.nextElement();
			tc.m_linking_objects = new DList();
		}

		Sorting.sort(tcs, TitleBlockPage.horizObjComparater);
		DList dntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBN_INDEX);		
		DList dttcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBT_INDEX);
		DList dndttcs = Util.setUnion(dntcs, dttcs);
	
		findDrawingNumberAndDrawingTitleLink(dntcs, dttcs, dndttcs, pass_number, 0.1);
		
		//if a dntc and a dttc don't link with each other, it is an irrelevant tc
		Enumeration it_tc = tcs.elements();
		while(it_tc.hasMoreElements()) {
			TitleBlockTextColumn tc = (TitleBlockTextColumn)it_tc.nextElement();
			if(tc.getLabel() == TitleBlockTextFeature.TBN_INDEX) {
				if(tc.m_linking_objects.size() == 0) 
					tc.setLabel(TitleBlockTextFeature.IRR_INDEX);
			}
			else if(tc.getLabel() == TitleBlockTextFeature.TBT_INDEX) {
				if(tc.m_linking_objects.size() == 0) 
					tc.setLabel(TitleBlockTextFeature.IRR_INDEX);
			}
		}		
		m_readingorder_tcs = tcs;
	}
	
	/**
	 * Returns boxes, not columns. Neighbour pairs with vertical overlap above 0.8, where the
	 * narrower width is below size_ratio times the wider (e.g. 30 and 100 with 0.5), are unioned.
	 * A pair joins an existing box that contains either end, or else starts a new one. Columns
	 * never merged contribute their own boxes.
	 */
	public DList mergeTCBBSByAlignment(DList tcs, float size_ratio) {
		DList tcs_clone = (DList)tcs.clone();
		DList links = TitleBlockPage.findVRSLinksbyOrientation(tcs, Geometry.VERTICAL, true, 0.8);
		Enumeration it_links = links.elements();
		DList dnbbs = new DList();
		while(it_links.hasMoreElements()) {
			VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)it_links.nextElement();
			TitleBlockTextColumn tc1 = (TitleBlockTextColumn)vrsl.getRO1();
			TitleBlockTextColumn tc2 = (TitleBlockTextColumn)vrsl.getRO2();
			BoundingBox bb1 = tc1.getBoundingBox();
			BoundingBox bb2 = tc2.getBoundingBox();
			float intercept_proportion = BoundingBox.figureVertOverlapProportion(bb1, bb2);
			//align the drawing numbers
			if(intercept_proportion > 0.8 && Math.min(bb1.getWidth(), bb2.getWidth()) < Math.max(bb1.getWidth(), bb2.getWidth()) * size_ratio) {
				boolean found = false;
				for(int i = 0; i < dnbbs.size(); i ++) {
					BoundingBox bb = (BoundingBox)dnbbs.at(i);
					BoundingBox bb_new = null;
					if(bb.contains(bb1)) {
						bb_new = BoundingBox.unionBoundingBoxes(bb, bb2);
						tcs_clone.remove(tc2);
					}
					if(bb.contains(bb2)) {
						bb_new = BoundingBox.unionBoundingBoxes(bb, bb1);
						tcs_clone.remove(tc1);
					}
					
					if(bb_new != null) {
						found = true;
						dnbbs.remove(bb);
						dnbbs.add(bb_new);
						break;
					}						
				}
				if(found == false) {
					dnbbs.add(BoundingBox.unionBoundingBoxes(bb1, bb2));
					tcs_clone.remove(tc1);
					tcs_clone.remove(tc2);
				}
			}
		}
		
		Enumeration it_tcs = tcs_clone.elements();
		while(it_tcs.hasMoreElements()) {
			TitleBlockTextColumn tc = (TitleBlockTextColumn)it_tcs.nextElement();
			dnbbs.add(new BoundingBox(tc.getBoundingBox()));
		}
		return dnbbs;
	}
	
	/**
	 * Applies only when no TBN_INDEX column exists. Every line is split into its first word and
	 * the rest (a one-word line gives an empty right line), columns are rebuilt from these halves,
	 * and both labelling steps are rerun. The rebuilt list replaces m_readingorder_tcs.
	 */
	public void findAlternativeSolution() {
		DList tcs = (DList)m_readingorder_tcs.clone();
		DList dntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBN_INDEX);
		//break up each text line into two text lines and create text columns for them
		if(dntcs.size() == 0) {
			Enumeration it_tc = tcs.elements();
			DList newtls = new DList();
			while(it_tc.hasMoreElements()) {
				TitleBlockTextColumn tc = (TitleBlockTextColumn)it_tc.nextElement();
				DList tls = (DList)tc.getTextLines().clone();
				tcs.remove(tc);				
				newtls = Util.setUnion(newtls, tls);
			}
			
			Enumeration it_tls = newtls.elements();
			DList splited_tls = new DList();
			while(it_tls.hasMoreElements()) {
				TextLine tl = (TextLine)it_tls.nextElement();
				newtls.remove(tl);
				DList tos = (DList)tl.getTextObjectsDL().clone();
				if(tos.size() == 0)
					continue;
				TextLine tl_left_new = new TextLine();
				TextLine tl_right_new = new TextLine();
				TextObject to = (TextObject)tos.at(0);
				tl_left_new.addSupportTO(to);
				tos.remove(to);
				tl_right_new.addSupportTOs(tos);
				splited_tls.add(tl_left_new);
				splited_tls.add(tl_right_new);
			}
			tcs.clear();
			createTextColumns(splited_tls, Geometry.VERTICAL, tcs);
			
			tcs = breakupTCsThatIntersectWithOtherTCs(tcs);

			DList tbtcs = convertTCstoTBTCs(tcs);
			m_readingorder_tcs = tbtcs;
			findPotentialDTTCs(1);
			findPotentialDNTCs(1);		
		}
	}
		
	/**
	 * Re-examines IRR_INDEX columns in stages. First they are broken into single-line columns.
	 * Each is then promoted to number, split into number plus title, or promoted to title. Number
	 * and title columns are rebuilt from their lines, and leftovers mostly covered by a title
	 * column are merged into it. Finally pairing is redone as pass 2.
	 */
	public void findTitleNumberColumnsSecondPass() {
		DList tcs = m_readingorder_tcs;
		m_leftover_tcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.IRR_INDEX);
		DList dttcs  = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBT_INDEX);
		DList dntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBN_INDEX);
		
		if(dttcs.size() == 0 && dntcs.size() == 0) { //all irrelevant
			return;
		}

		Enumeration it_leftover = m_leftover_tcs.elements();
		DList new_leftover_tcs = new DList();
		while(it_leftover.hasMoreElements()) {
			TitleBlockTextColumn tc_leftover = (TitleBlockTextColumn)it_leftover.nextElement();
			tcs.remove(tc_leftover);
			DList tls = tc_leftover.getTextLines();
			tc_leftover.removeSupportRelationsOfTextLinesAndTextObjects();
			createTCsWithSingleTextLine(tls, new_leftover_tcs);
		}
		
		tcs = Util.setUnion(tcs, new_leftover_tcs);
		m_readingorder_tcs = tcs;

		m_leftover_tcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.IRR_INDEX);
		dttcs  = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBT_INDEX);
		dntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBN_INDEX);

		it_leftover = m_leftover_tcs.elements();
		while(it_leftover.hasMoreElements()) {
			TitleBlockTextColumn tc_leftover = (TitleBlockTextColumn)it_leftover.nextElement();
			// 1 means valid number text aligned with a number column, 0 means aligned but not both
			// conditions, and -1 means aligned with none.
			int ret = findPotentialDNTCThatAlignedWithExistingDNTCs(dntcs, tc_leftover) ;
			if(ret == 1) {
				tc_leftover.setLabel(TitleBlockTextFeature.TBN_INDEX);
				dntcs.add(tc_leftover);
				tcs.add(tc_leftover);
				m_leftover_tcs.remove(tc_leftover);
			}
			else if (ret == 0){
				// Tries the first 1, 2 and then 3 words as the number part; a failed number check
				// on the left part ends the search, since longer left parts are not tried.
				for(int i = 1; i <=3; i ++) {
					TitleBlockTextColumn tc_right = new TitleBlockTextColumn();
					TitleBlockTextColumn tc_left = new TitleBlockTextColumn();
					if(splitTCIntoLeftAndRight(tc_leftover, tc_left, tc_right, i)) {
						ret = findPotentialDNTCThatAlignedWithExistingDNTCs(dntcs, tc_left);
						if(ret != 1) {
							break;
						}
						String tc_left_text = tc_left.getText();
						// The split is accepted when the left part is valid and aligned, and
						// either looks like a letter, optional dash, digits, dot, digits (e.g.
						// "A-1.01") or the right part left-aligns with a title column.
						if(ret == 1 && (tc_left_text.matches("[A-Z]-?\\d+\\.\\d+") || findPotentialDTTCThatAlignedWithExistingDTTCs(dttcs, tc_right))) {
							tc_left.setLabel(TitleBlockTextFeature.TBN_INDEX);
							tc_right.setLabel(TitleBlockTextFeature.TBT_INDEX);
							mergeInTCWithLabel(tcs, TitleBlockTextFeature.TBN_INDEX, tc_left);
							mergeInTCWithLabel(tcs, TitleBlockTextFeature.TBT_INDEX, tc_right);
							tcs.remove(tc_leftover);
							break;
						}
					}
					else
						break;
				}
			}
		}

		m_leftover_tcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.IRR_INDEX);
		dttcs  = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBT_INDEX);
		dntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBN_INDEX);

		it_leftover = m_leftover_tcs.elements();
		while(it_leftover.hasMoreElements()) {
			TitleBlockTextColumn tc_leftover = (TitleBlockTextColumn)it_leftover.nextElement();
			boolean ret = findPotentialDTTCThatAlignedWithExistingDTTCs(dttcs, tc_leftover) ;
			if(ret == true) {
				tc_leftover.setLabel(TitleBlockTextFeature.TBT_INDEX);
			}
		}
		
		m_leftover_tcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.IRR_INDEX);
		dttcs  = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBT_INDEX);
		dntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBN_INDEX);

		//recreate text columns using TCs
		DList txt_lines = TitleBlockTextColumn.gatherAllTextLinesFromTextColumns(dttcs);
		DList newdttcs = new DList();
		tcs = Util.removeSubList(tcs, dttcs);
		this.createTextColumns(txt_lines, Geometry.VERTICAL, newdttcs);
		DList tb_dttcs = convertTCstoTBTCs(newdttcs);
		
		// setLabel(int) is called on every rebuilt column through reflection, because newly
		// converted columns carry no label of their own.
		Class[] p = new Class[1];
		p[0] = int.class;
		Object[] o = new Object[1];
		o[0] = TitleBlockTextFeature.TBT_INDEX;		
		Util.updateListWithMethod(tb_dttcs, "setLabel", p, o);
		tcs = Util.setUnion(tcs, tb_dttcs);
	
		txt_lines = TitleBlockTextColumn.gatherAllTextLinesFromTextColumns(dntcs);
		DList newdntcs = new DList();
		tcs = Util.removeSubList(tcs, dntcs);
		this.createTextColumns(txt_lines, Geometry.VERTICAL, newdntcs);
		DList tb_dntcs = convertTCstoTBTCs(newdntcs);
		
		p = new Class[1];
		p[0] = int.class;
		o = new Object[1];
		o[0] = TitleBlockTextFeature.TBN_INDEX;		
		Util.updateListWithMethod(tb_dntcs, "setLabel", p, o);
		tcs = Util.setUnion(tcs, tb_dntcs);
	
		m_leftover_tcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.IRR_INDEX);
		dttcs  = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBT_INDEX);
		dntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBN_INDEX);
				
		it_leftover = m_leftover_tcs.elements();
		
		while(it_leftover.hasMoreElements()) {
			TitleBlockTextColumn tc_leftover = (TitleBlockTextColumn)it_leftover.nextElement();
			BoundingBox bb_leftover = tc_leftover.getBoundingBox();
			Enumeration it_tc = dttcs.elements();
			boolean emptied = false;

			while(it_tc.hasMoreElements()) {
				TitleBlockTextColumn tc = (TitleBlockTextColumn)it_tc.nextElement();
				BoundingBox bb = tc.getBoundingBox();
				// More than 0.6 of the title box must intersect the leftover box before their
				// lines are merged.
				if(BoundingBox.figureIntersectProportion(bb, bb_leftover) > 0.6) {
					//break up and re-merge the tcs
					mergeAndSplitTCs(tc, tc_leftover);
				}
				if(tc_leftover.getTextLines().size() == 0) {
					emptied = true;
					break;
				}
			}
			//a leftover column is dropped only once all its lines were merged away
			if(emptied)
				tcs.remove(tc_leftover);	
		}
		m_readingorder_tcs = tcs;
		findTitleNumberColumnPairs(2);
	}
	
	/**
	 * Detaches all lines from both columns. Pairs with horizontal overlap above 0.8 and gap under
	 * three times m_inline_max_word_dist are merged into one line placed in the first list. Each
	 * column gets its list back sorted. Example: lines at x 0-100 and 120-200 have gap 120 - 100 =
	 * 20, which merges when the in-line limit is 12 (20 < 36).
	 */
	public void mergeAndSplitTCs(TitleBlockTextColumn dttc1, TitleBlockTextColumn dttc2) {
		DList txtlines1 = (DList)dttc1.getTextLines().clone();
		DList txtlines2 = (DList)dttc2.getTextLines().clone();
		dttc1.removeSupportTextLines(txtlines1);
		dttc2.removeSupportTextLines(txtlines2);
		DListIterator it = txtlines1.begin();
		while(it.hasMoreElements()) {
			TextLine tl = (TextLine)it.nextElement();
			DListIterator it2 = txtlines2.begin();
			while(it2.hasMoreElements()) {
				TextLine tl2 = (TextLine)it2.nextElement();
				double distance = Math.max(tl2.getUL_X(), tl.getUL_X()) - Math.min(tl2.getLR_X(), tl.getLR_X());
				if(BoundingBox.figureHorizOverlapProportion(tl.getBoundingBox(), tl2.getBoundingBox()) > 0.8 && distance < m_inline_max_word_dist * 3) {
					TextLine tl_merged = TextLine.mergeTextLines(tl, tl2);
					txtlines1.remove(tl);
					txtlines2.remove(tl2);
					txtlines1.insert(it, tl_merged);
				}
			}
		}
		Sorting.sort(txtlines1, horizObjComparater);
		Sorting.sort(txtlines2, horizObjComparater);
		if(txtlines1.size() > 0)
			dttc1.addSupportTextLines(txtlines1);
		if(txtlines2.size() > 0)
			dttc2.addSupportTextLines(txtlines2);
	}
	
	/**
	 * Returns 1 for valid number text aligned with a number column no more than twice as wide, 0
	 * when only aligned, and -1 when not aligned with any.
	 */
	private int findPotentialDNTCThatAlignedWithExistingDNTCs(DList dntcs, TitleBlockTextColumn tc_leftover){
		BoundingBox bb2 = tc_leftover.getBoundingBox();
		String text = tc_leftover.getText();
		DList tos = tc_leftover.getTextObjectsDL();
		boolean ret = isValidDNText(text, tos) ;

		Enumeration it_dntc = dntcs.elements();
		while(it_dntc.hasMoreElements()) {
			TextColumn dntc = (TextColumn)it_dntc.nextElement();
			BoundingBox dnbb = dntc.getBoundingBox();
			float lar = BoundingBox.figureAlignmentProportion(dnbb, bb2, 1);
			float car = BoundingBox.figureAlignmentProportion(dnbb, bb2, 2);
			if((lar < m_alignment_ratio_thresh || car < m_alignment_ratio_thresh)   
					&&
					bb2.getWidth() < dnbb.getWidth() * 2 && ret == true) {
				return 1;
			}
		}
		it_dntc = dntcs.elements();
		while(it_dntc.hasMoreElements()) {
			TextColumn dntc = (TextColumn)it_dntc.nextElement();
			BoundingBox dnbb = dntc.getBoundingBox();
			float lar = BoundingBox.figureAlignmentProportion(dnbb, bb2, 1);
			float car = BoundingBox.figureAlignmentProportion(dnbb, bb2, 2);
			if((lar < m_alignment_ratio_thresh || car < m_alignment_ratio_thresh))
				return 0;
		}
		return -1;
	}
	
	/**
	 * True when tc is left-aligned with any other column in the list; the column itself is
	 * skipped.
	 */
	private boolean findPotentialDTTCThatAlignedWithExistingDTTCs(DList other_tcs, TitleBlockTextColumn tc){
		BoundingBox bb = tc.getBoundingBox();
		Enumeration it_othertc = other_tcs.elements();
		while(it_othertc.hasMoreElements()) {
			TextColumn other_tc = (TextColumn)it_othertc.nextElement();
			BoundingBox otherbb = other_tc.getBoundingBox();
			if(other_tc.equals(tc))
				continue;
			float lar = BoundingBox.figureAlignmentProportion(otherbb, bb, 1);
			if(lar < m_alignment_ratio_thresh)
				return true;
		}
		return false;
	}
	
	/**
	 * Each line with more than split_index words gives its first split_index words to a new left
	 * line and the rest to a right line. Shorter lines are left out of both sides. Example:
	 * split_index 2 on "A 101 FLOOR PLAN" gives "A 101" and "FLOOR PLAN". Returns whether any line
	 * was split.
	 */
	private boolean splitTCIntoLeftAndRight(TitleBlockTextColumn tc, TitleBlockTextColumn tc_left, TitleBlockTextColumn tc_right, int split_index) {
		DList tls = tc.getTextLines();
		DList tls_left = new DList();
		DList tls_right = new DList();
		Enumeration it_tls = tls.elements();
		boolean found = false;
		while(it_tls.hasMoreElements()) {
			TextLine tl = (TextLine)it_tls.nextElement();
			DList tos = tl.getTextObjectsDL();
			//break up into two text lines
			DList new_tos = (DList)tos.clone();
			if(tos.size() < split_index + 1)
				continue;
			found = true;
			TextLine tl_left_new = new TextLine();
			TextLine tl_right_new = new TextLine();
			for(int i = 0; i < split_index; i ++) {
				TextObject to = (TextObject)tos.at(i);
				tl_left_new.addSupportTO(to);
				new_tos.remove(to);
			}
			tl_right_new.addSupportTOs(new_tos);
			tls_left.add(tl_left_new);
			tls_right.add(tl_right_new);
		}
		
		if(found == true) {
			tc_right.addSupportTextLines(tls_right);
			tc_left.addSupportTextLines(tls_left);
			return true;
		}
		else
			return false;
	}
	
	
	/**
	 * Turns each linked number column and its title columns into single-line columns and relinks
	 * them row by row with pass 3 at overlap 0.5. An unlinked title line close below the previous
	 * title is appended to it; otherwise it becomes IRR_INDEX. Number columns without a link or
	 * with invalid text also become IRR_INDEX.
	 */
	public void findTitleNumberPairs() {
		DList tcs = m_readingorder_tcs;
		
		tcs = sortRCODList(tcs, new RufConcreteObject.HorizontalSetColumnComparator(0.5));
		TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBT_INDEX);		
		DList olddntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBN_INDEX);
		Enumeration it_tc = olddntcs.elements();
		while(it_tc.hasMoreElements()) {
			TitleBlockTextColumn dntc = (TitleBlockTextColumn)it_tc.nextElement();
			DList dntls = dntc.getTextLines();
			DList dntcs = new DList();
			createTCsWithSingleTextLine(dntls, dntcs);
			Sorting.sort(dntcs, horizObjComparater);
			
			Class[] p = new Class[1];
			p[0] = int.class;
			Object[] o = new Object[1];
			o[0] = TitleBlockTextFeature.TBN_INDEX;		
			Util.updateListWithMethod(dntcs, "setLabel", p, o);
			
			DList newtcs = new DList();
			newtcs = Util.setUnion(newtcs, dntcs);
			// A number column shown twice is only replaced once; later rounds reuse the list built
			// above.
			if(tcs.contains(dntc)){
				tcs.remove(dntc);
				tcs = Util.setUnion(tcs, dntcs);
			}

			DList linking_dttcs = dntc.m_linking_objects;
			Enumeration it_dttc = linking_dttcs.elements();
			while(it_dttc.hasMoreElements()) {
				TitleBlockTextColumn dttc = (TitleBlockTextColumn)it_dttc.nextElement();
				DList dttcs = new DList();
				if(tcs.contains(dttc)) {
					tcs.remove(dttc);
					DList dttls = dttc.getTextLines();
					createTCsWithSingleTextLine(dttls, dttcs);
					Sorting.sort(dttcs, horizObjComparater);
					p = new Class[1];
					p[0] = int.class;
					o = new Object[1];
					o[0] = TitleBlockTextFeature.TBT_INDEX;		
					Util.updateListWithMethod(dttcs, "setLabel", p, o);
					// The split title lines are stored as the old column's links; when another
					// number column links the same title, it is no longer in tcs, and the else
					// branch reuses this list.
					dttc.m_linking_objects = dttcs;
					tcs = Util.setUnion(tcs, dttcs);
				}
				else
					dttcs = dttc.m_linking_objects;
				newtcs = Util.setUnion(newtcs, dttcs);				
			}
			DList dttcs1 = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(newtcs, TitleBlockTextFeature.TBT_INDEX);
			DList dntcs1 = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(newtcs, TitleBlockTextFeature.TBN_INDEX);
			findDrawingNumberAndDrawingTitleLink(dntcs1, dttcs1, newtcs, 3, 0.5);
		}		
		DList dttcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBT_INDEX);		
		DList dntcs = TitleBlockTextColumn.getTitleBlockTextColumnsLabledAs(tcs, TitleBlockTextFeature.TBN_INDEX);
		
		//check if two drawing title text columns in vertical alignment are really in the same line
		Sorting.sort(dttcs, new RufConcreteObject.HorizontalColumnComparator(0.2));
		Enumeration it3 = dttcs.elements();
		TitleBlockTextColumn dttc_pre = null;
		while(it3.hasMoreElements()) {
			TitleBlockTextColumn dttc = (TitleBlockTextColumn)it3.nextElement();
			if(dttc.m_linking_objects.size() == 0) {
				if(dttc_pre != null && dttc.getUL_Y() > dttc_pre.getUL_Y()) {
					// Gap from the previous title's bottom to this title's top over the taller
					// height; e.g. heights 20 and 22 with a gap of 10 give 0.45, merged when
					// m_line_dist_ratio_thresh is at least that.
					float distance_ratio = (float)(dttc.getUL_Y() - dttc_pre.getLR_Y()) /
						Math.max(dttc.getBoundingBox().getHeight(), dttc_pre.getBoundingBox().getHeight());
					if(distance_ratio <= m_line_dist_ratio_thresh) {
						DList tls = dttc.getTextLines();
						Sorting.sort(tls, horizObjComparater);
						dttc_pre.addSupportTextLines(tls);
						dttc.setLabel(TitleBlockTextFeature.IRR_INDEX);
						tcs.remove(dttc);
					}
				}
				else
					dttc.setLabel(TitleBlockTextFeature.IRR_INDEX);
			}
			dttc_pre = dttc;
		}

		//remove drawing number TCs that don't link to any drawing title TC or don't hold valid drawing number text
		RufConcreteObject.sortRCODList(tcs, new RufConcreteObject.HorizontalSetColumnComparator(0.2));
		Enumeration it_dns = dntcs.elements();

		while(it_dns.hasMoreElements()) {
			TitleBlockTextColumn dntc = (TitleBlockTextColumn)it_dns.nextElement();
			if(dntc.m_linking_objects.size() == 0) {
				dntc.setLabel(TitleBlockTextFeature.IRR_INDEX);
			}
			else {
				String dntext = dntc.getText();
				DList tos = dntc.getTextObjectsDL();
				boolean ret = isValidDNText(dntext, tos) ;
				if(ret == false) {
					dntc.setLabel(TitleBlockTextFeature.IRR_INDEX);
				}
			}
		}
		m_readingorder_tcs = tcs;
	}	
	
	/**
	 * Applies ordered rules: "n OF m" is accepted, a few fixed words are rejected, and the rest
	 * depend on how many words are dictionary words. With none, up to 3 words and fewer than 10
	 * characters besides dots and dashes pass, e.g. "A101". With some, up to 3 words containing a
	 * digit, dot or dash pass, as do the short and listed three-letter cases.
	 */
	private boolean isValidDNText(String tctext, DList tos) {
		if(tctext.matches("\\d+\\sOF\\s\\d+"))
			return true;
		if(tctext.compareTo("HAVC") == 0)
			return false;
		if(tctext.compareTo("HVAC") == 0)
			return false;
		
		if(tctext.compareTo("DWG. #") == 0)
			return false;
		tctext = tctext.replaceAll(" ", "");
		int readable = 0;
		for(int i = 0; i < tos.size(); i ++) {
			TextObject to = (TextObject)tos.at(i);
			if(to.getWordFromdictionary())
				readable += 1;
		}
		if(readable == 0 && tos.size() <= 3 && tctext.replaceAll("\\.", "").replaceAll("-", "").length() < 10)
			return true;
		if(readable > 0 && tctext.matches(".*\\d.*|.*\\..*|.*-.*") && tos.size() <= 3)
			return true;
		//hack, piped word
		if(readable > 0 && tctext.length() <= 2)
			return true;
		//hack, case sensitive word, not helping for drawing numbers
		if(readable > 0 && tctext.length() == 3 && (tctext.equals(tctext.toUpperCase()) == false //not all uppercase
				|| tctext.equals("ATI") || tctext.equals("CIO") || tctext.equals("COS") || tctext.equals("PIC") || tctext.equals("ELI")))
			return true;
		if(readable > 0 && tctext.matches("(All!?)|(Ell!?)"))
			return true;
		return false;
	}
	
	
	/**
	 * Replaces each zone's text objects with the copy from removeWordNoises(DList), removing
	 * contained objects that are not dictionary words.
	 */
	public void removeWordNoises() {
		//remove text objects that are included in other text objects;
		DList pagezones = this.getPageZones();
		Enumeration it2 = pagezones.elements();
		while(it2.hasMoreElements()) {
			PageZone pz = (PageZone)it2.nextElement();
			DList tos = pz.getTextObjects();
			tos = removeWordNoises(tos);
			pz.setTextObjects(tos);
		}
	
	}
	
	/**
	 * The height threshold is the first local minimum before the height histogram's peak.
	 * Punctuation-only words are removed from lines, the first word under a slightly narrower
	 * exclusion set than the rest. Then empty lines, and horizontal lines whose height and width
	 * are both under half the threshold (e.g. under 10 by 10 for 20), are dropped.
	 */
	public void removeLineNoises() {
		//remove punctuation noise and small or empty text lines
		DList tos = this.getAllSingleTextObjects();
		Histogram1d hist = TitleBlockIndexPage.getTOsHeightHistogram(tos);
		int index = hist.findIndexWithMaxDistribution();
		int height_index = hist.findFirstLocaMinimalBeforeIndex(index);
		float height_threshold = hist.getValue(height_index);
		
		DList pagezones = this.getPageZones();
		Enumeration it2 = pagezones.elements();
		while(it2.hasMoreElements()) {
			PageZone pz = (PageZone)it2.nextElement();
			DList tls = pz.getTextLines();
			Enumeration it_tl = tls.elements();
			while(it_tl.hasMoreElements()) {
				TextLine tl = (TextLine)it_tl.nextElement();
				DList ttos = tl.getTextObjectsDL();
				if(ttos == null || ttos.size() == 0)
					continue;
				Enumeration ittos = ttos.elements();
				TextObject to = (TextObject)ttos.at(0);
				if(to.getText().matches("[\\p{Punct}&&[^\"($&#@]]+"))
					tl.removeSupportTO(to);
				while(ittos.hasMoreElements()) {
					to = (TextObject)ittos.nextElement();
					String text = to.getText();
					if(text.matches("[\\p{Punct}&&[^\"()'$&#@]]+")) {
						tl.removeSupportTO(to);
					}
				}
			}
		}
		it2 = pagezones.elements();
		while(it2.hasMoreElements()) {
			PageZone pz = (PageZone)it2.nextElement();
			DList tls = pz.getTextLines();
			Enumeration it_tl = tls.elements();
			while(it_tl.hasMoreElements()) {
				TextLine tl = (TextLine)it_tl.nextElement();
				//remove text lines without text
				if(tl.getTextObjectsDL() == null || tl.getTextObjectsDL().size() == 0) {
					tls.remove(tl);
				}
				//remove noise word by height
				if(tl.getOrientation() == Geometry.HORIZONTAL) {
					if(tl.getBoundingBox().getHeight() < height_threshold / 2 && tl.getBoundingBox().getWidth() < height_threshold / 2) {
						tls.remove(tl);
					}
				}
 			}
		}
		
	}

	
	
	/**
	 * Converts the columns and makes them the shared reading-order list that the labelling steps
	 * read and replace.
	 */
	public DList createReadingOrderTCs(DList tcs) {
		m_readingorder_tcs = convertTCstoTBTCs(tcs);
		return m_readingorder_tcs;
	}

	
	/**
	 * Builds fresh TitleBlockTextColumns carrying the same lines, sorted in place, and alignment
	 * counts. Labels and links are not carried over, which is why callers relabel converted
	 * columns afterwards.
	 */
	public static DList convertTCstoTBTCs(DList tcs) {
		DList rtcs = new DList();
		Enumeration it_tc = tcs.elements();
		while(it_tc.hasMoreElements()) {
			TextColumn tc = (TextColumn)it_tc.nextElement();
			TitleBlockTextColumn tbtc = new TitleBlockTextColumn();
			DList tls = tc.getTextLines();
			Sorting.sort(tls, TitleBlockPage.horizObjComparater);
			tbtc.addSupportTextLines(tls);
			tbtc.setAlignmentCount(tc);
			rtcs.add(tbtc);
		}
		return rtcs;
	}
	
	public void breakOffOverlapingTextColumns() {
		DList pagezones = this.getPageZones();
		Enumeration it2 = pagezones.elements();
		while(it2.hasMoreElements()) {
			PageZone pz = (PageZone)it2.nextElement();
			DList tcs = pz.getTextFields();
			Enumeration it_tc = tcs.elements();
			while(it_tc.hasMoreElements()) {
				TextColumn tc = (TextColumn)it_tc.nextElement();
				Enumeration it_tc2 = tcs.elements();
				while(it_tc2.hasMoreElements()) {
					TextColumn tc2 = (TextColumn)it_tc2.nextElement();
					if(tc2.equals(tc))
						continue;
					BoundingBox bb = BoundingBox.intersectBoundingBoxes(tc, tc2);
				}
			}
		}
	}
	
	/**
	 * Stores the number text of row table_index under the page name, or "" for -1, which
	 * compareBatchMatchingResultWithGrdTruth treats as no ground-truth row.
	 */
	public void addMatchingPairByDN(String baseName, int table_index) {
		if(m_match_with_batch_pages_by_dn != null){
			if(m_match_with_batch_pages_by_dn.contains(baseName)) {
				m_match_with_batch_pages_by_dn.remove(baseName);
			}
		}
		else 
			m_match_with_batch_pages_by_dn = new Hashtable();
		if(table_index != -1)
			m_match_with_batch_pages_by_dn.put(baseName, m_dt_dns[table_index][1]);
		else
			m_match_with_batch_pages_by_dn.put(baseName, "");
	}
	
	/**
	 * Records the ground-truth table index for a batch page, replacing any earlier entry for that
	 * name.
	 */
	public void addMatchingPair(String baseName, int table_index) {
		if(m_match_with_batch_pages != null){
			if(m_match_with_batch_pages.contains(baseName)) {
				m_match_with_batch_pages.remove(baseName);
			}
			m_match_with_batch_pages.put(baseName, table_index);
		}
		else {
			m_match_with_batch_pages = new Hashtable();
			m_match_with_batch_pages.put(baseName, table_index);
		}
	}
	
	public int getTableLength() {
		return m_dt_dns.length;
	}
	
	public String[][] getNumTitle() {
		return m_dt_dns;
	}
	
	public String[][] getNumTitleCoordinates() {
		return m_dtdn_xys;
	}
	
	/**
	 * Returns "number title" for a valid row index and an empty string otherwise.
	 */
	public String getNumTitlePair(int index) {
		if(index >= 0 && index < m_dt_dns.length) {
			String result = m_dt_dns[index][1] + " " + m_dt_dns[index][0];
			return result;
		}
		else
			return "";
	}
	
	public void setNumTitle(String[][] m_num_title) {
		this.m_dt_dns = m_num_title;
	}
	
	/**
	 * Scores each page of the set. The predicted row comes from match_result through
	 * match_with_grdtruth_table, with -1 when absent. The true row comes from the page-name map
	 * or, failing that, from the number map. A predicted -1 with a known true row is a reject;
	 * equal rows are correct, including both -1; any other predicted row is a printed false
	 * positive. Only the counts are kept on the returned blank page.
	 */
	public static TitleBlockIndexPage compareBatchMatchingResultWithGrdTruth(TitleBlockDrawingSetInfo tbdsi, TitleBlockIndexPage tipg, Hashtable match_with_grdtruth_table, int []match_result){
		int correct = 0;
		int false_possitive = 0;
		int reject = 0;

		TitleBlockIndexPage tip = new TitleBlockIndexPage();
		for(int i = tbdsi.drawing_set_start_index; i <= tbdsi.drawing_set_end_index; i ++) {
			String batch_base_name = tbdsi.getBaseName(i);
			int table_index = match_result[i - tbdsi.drawing_set_start_index];
			int grdtruth_table_index;

			if(match_with_grdtruth_table.get(table_index) == null) {
				grdtruth_table_index = -1;
			}
			else {
				grdtruth_table_index = (Integer)match_with_grdtruth_table.get(table_index);				
			}
			
			int true_grdtruth_table_index = -1;
			if(tipg.m_match_with_batch_pages != null && tipg.m_match_with_batch_pages.size() > 0) {
				if(tipg.m_match_with_batch_pages.get(batch_base_name) == null)
					true_grdtruth_table_index = -1;
				else
					true_grdtruth_table_index = (Integer) tipg.m_match_with_batch_pages.get(batch_base_name);
			}

			else if (tipg.m_match_with_batch_pages_by_dn != null) {
				if(tipg.m_match_with_batch_pages_by_dn.get(batch_base_name) == "")
					true_grdtruth_table_index = -1;
				else {
					String dn = (String)tipg.m_match_with_batch_pages_by_dn.get(batch_base_name);
					for(int k = 0; k < tipg.m_dt_dns.length; k ++)
						if(tipg.m_dt_dns[k][1].equals(dn)) {
							true_grdtruth_table_index = k;
							break;
						}
				}
			}
			
			if(grdtruth_table_index == -1 && true_grdtruth_table_index != -1)
				reject ++;
			else if(grdtruth_table_index == true_grdtruth_table_index)
				correct ++;
			else if(grdtruth_table_index != -1){
				String grd_result = tipg.getNumTitlePair(true_grdtruth_table_index);
				System.out.println(batch_base_name + "***" + grd_result + "***" + tbdsi.getNumTitlePair(table_index));
				false_possitive ++;
			}
		}
		tip.setMatchingFalsePossitive(false_possitive);
		tip.setMatchingReject(reject);
		tip.setMatchingCorrect(correct);
		return tip;
	}
		
	public void setMatchingCorrect(int correct) {
		m_matching_correct = correct;
	}
	
	public int getMatchingCorrect() {
		return this.m_matching_correct;
	}

	public void setMatchingReject(int reject) {
		m_matching_reject = reject;
		
	}
	
	public void setMatchingFalsePossitive(int false_possitive) {
		m_matching_false_possitive = false_possitive;
	}
	
	public int getMatchingReject() {
		return m_matching_reject;
	}
	
	public int getMatchingFalsePossitive() {
		return m_matching_false_possitive;
	}
	
	/**
	 * Returns the first row whose number text equals dn exactly, or -1.
	 */
	public int getTableIndex(String dn) {
		for(int i = 0; i < m_dt_dns.length; i ++) {
			if(m_dt_dns[i][1].equals(dn)) {
				return i;
			}
		}
		return -1;
	}


	public void setGrdTruthProcessStatus(int grdtruth_process_status) {
		m_grdtruth_process_status = grdtruth_process_status;
	}
	
	public int getGrdTruthProcessStatus() {
		return m_grdtruth_process_status;
	}

	/**
	 * One "number title" line per row, each ending in a newline.
	 */
	public String getDrawingNumberDrawingTitles() {
		String results = "";
		for(int i = 0; i < m_dt_dns.length; i ++) {
			results += (m_dt_dns[i][1] + " " + m_dt_dns[i][0] + "\n");
		}
		return results;
	}

	/**
	 * Must be set before parseIndexPage pairs columns, since every link test depends on it.
	 */
	public void setDNDTRelation(TitleBlockDrawingSetInfo.DN_DT_RELATION dn_dt_relation) {
		m_dn_dt_relation = dn_dt_relation;
	
	}
	
	/**
	 * Returns the first text line, in zone and list order, whose box contains the point, or null;
	 * zones without lines are skipped.
	 */
	public TextLine getTextLineAt(double x, double y) {
		DebugOutput.println("Get text from location");
		DList page_zones= getPageZones();
		Enumeration iterator = page_zones.elements();
		while(iterator.hasMoreElements()) {
			PageZone pz = (PageZone)iterator.nextElement();
			DList tcs = pz.getTextLines();
			if(tcs == null)
				continue;
			Enumeration ittc = tcs.elements();
			while(ittc.hasMoreElements()) {
				TextLine tl = (TextLine)ittc.nextElement();
				if(tl == null)
					continue;
				BoundingBox bb = tl.getBoundingBox();
				if(bb.containsPoint(x, y))
					return tl;
			}
		}
		return null;
	}

	
}
