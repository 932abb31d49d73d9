package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.GrayImage2;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ChainGroup;
import com.cymelia.parc.pda.tokens.LSegmentToken;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * Crops around a click, optionally narrows to the clicked paragraph by line-layout analysis on a
 * shrunken copy, runs OCR, and splits the words into candidate sentences. The static fields keep
 * the last call's intermediates and are overwritten on every call.
 */
public class SentencePointAndClickImageAnalysis {

  //// these values control the image cropping
  //// around the mouse click before calling the OCR system.

  /** distance above mouse click to start view for image analysis crop */
  public static float m_selection_region_up_from_click   = 200;

  /** distance below mouse click to end view for image analysis crop */
  public static float m_selection_region_down_from_click = 800;

  /** distance from left border started cropping */
  public static float m_leftmargin_in_from_border  = 25.0f;

  /** distance from right border end of cropping */
  public static float m_rightmargin_in_from_border = 25.0f;

  /* m_region_bitmap is the padded cropped region, m_region_bitmap2 is the
   * bitmap sent to OCR; both kept for debugging retrieval */
  public static Bitmap m_region_bitmap = null;
  public static Bitmap m_region_bitmap2 = null;

  public static DList m_tos = null;
  public static DList m_psl = null;

  public static boolean m_crop_fancy = true;

  /* image analysis parameters */
  public static final int IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR = 4;
  public static final int HORIZ_SMEAR_WIDTH = 5;
  /**
   * Measured in shrunken pixels, so at scale factor 4 this allows gaps of about 44 region pixels
   * between word blobs.
   */
  public static final int WORD_IMAGE_BO_VRS_LINK_MAX_LENGTH = 11;
  /**
   * Shrunken units too: 10 and 8 correspond to 40 and 32 region pixels.
   */
  public static final float LINE_LSTS_MIN_LENGTH = 10.0f;
  public static final float LINE_LSTS_MIN_WIDTH = 8.0f;

  public static void setCropFancy (boolean val) { m_crop_fancy = val; }

  ////////////////////////////////////////////////////////////
  /** 
   * Analyze a portion of the current image, determined by the current
   * mouse click location, and return a DList of possible sentence
   * selections from the results of that analysis. <br>
   * 
   * @param orig_bitmap  a Bitmap of the current image, with type set as appropriate.
   * @param mouse_image_x  x position in the image at which the user clicked the mouse.
   * @param mouse_image_y  y position in the image at which the user clicked the mouse.
   *
   * @return a DList of (DList of TextObject)
   */
  ////////////////////////////////////////////////////////////
  public static DList analyzeTextInNewRegion(Bitmap orig_bitmap,
					     float mouse_image_x,
					     float mouse_image_y) {
    // Both branches pad twice: once after the crop from the original image and once on the bitmap
    // sent to OCR.
    int padding_width = 25;

    long start_time = System.currentTimeMillis();

    if (orig_bitmap == null) {
      return new DList();
    }

    // Depth 0 is the only depth accepted, matching the binary-only message.
    if (orig_bitmap.getImageDepth() != Bitmap.sm_by_BINARY) {
      DebugOutput.println("this application currently works with Binary images only");
      return new DList();
    }

    ////////////////////////////////////////////////////////////////////////////
    //// crops a region of the original image
    BoundingBox copy_bbox =
      new BoundingBox(
		      Fmath.min(m_leftmargin_in_from_border,
						  orig_bitmap.getWidth()),
		      Fmath.max(0, mouse_image_y - m_selection_region_up_from_click),
		      Fmath.max(0, orig_bitmap.getWidth() - m_rightmargin_in_from_border),
		      Fmath.min(mouse_image_y + m_selection_region_down_from_click,
				orig_bitmap.getHeight()-1));

    // The cropped bitmap is the first element of the returned list. Left is min(25, width), top is
    // clamped at 0, bottom at height-1. A click at y=500 spans 300 to 1300 rows.
    DList copy_return = orig_bitmap.copy(copy_bbox);

    Bitmap region_bitmap = (Bitmap) copy_return.at(0);

    //// white border padding around the cropped region
    region_bitmap = Bitmap.createPaddedBitmap(region_bitmap, padding_width);

    m_region_bitmap = region_bitmap;

    //// now crop region found by image analysis, or not
    Bitmap region_bitmap2;
    // The carve box comes back in region_bitmap's own frame, so it can be copied directly.
    if (m_crop_fancy) {
      BoundingBox carve_bbox =
	findRelevantParagraphImage(region_bitmap,
				   mouse_image_x, mouse_image_y);

      carve_bbox.view(0, s.cyan);
      
      copy_return = region_bitmap.copy(carve_bbox);
      region_bitmap2 = (Bitmap) copy_return.at(0);

      region_bitmap2 = Bitmap.createPaddedBitmap(region_bitmap2,
						 padding_width);
    } else {
      //// just use whole image
      BoundingBox carve_bbox =
	region_bitmap.getBoundingBox();

      carve_bbox.view(0, s.yellow);

      region_bitmap2 = region_bitmap;


      region_bitmap2 = Bitmap.createPaddedBitmap(region_bitmap2,
						 padding_width);


    }

    m_region_bitmap2 = region_bitmap2;
    ////
    ////////////////////////////////////////////////////////////////////////////


    long stop_time = System.currentTimeMillis();

    DebugOutput.println(" image layout analysis time: " +
			((stop_time - start_time) / 1000.0f));

    //////////////////////////////////
    ////Call the OCR facility here
    ////
    DebugOutput.println("calling OCR");
    System.out.flush();

    /// handy for timing
    long t0 = System.currentTimeMillis();

    DList tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(region_bitmap2);

    long t1 = System.currentTimeMillis();

    DebugOutput.println("OCR time: " + ((t1-t0) / 1000.0f) + " seconds");

    // A null result becomes an empty list, so callers never get null from this method.
    if (tos == null) {
      DebugOutput.println("got no output from OCR, so giving up");
      return new DList();
    }

    //// translate back to coordinate system of previous image
    Geometry.translateObjects(region_bitmap2.getX(),
			      region_bitmap2.getY(), tos);

    m_tos = tos;

    //// build up a list of likely candidate sentences
    //// do so by finding all possible breaks in word sequence,
    //// keeping those that appear to be full sentence beginnings.
    ////
    DList possible_sentence_list =
      extractPossibleSentenceSubsets(tos, mouse_image_x, mouse_image_y);

    m_psl = possible_sentence_list;

    return possible_sentence_list;
  } // end analyzeTextInNewRegion


  //// controlled by cluster threshold
  public static float CLUSTER_DIST_TOL = 30.0f; 
  /**
   * CLUSTER_DIST_TOL above is mutable and is read by both clusterSomeValues and the membership
   * tests in populateLREndClustersWithLSegmentMembers, so changing it moves both.
   */
  public static final int CLUSTER_COUNT_THRESHOLD = 4;

  public static final int INDENTATION_DETECTION_THRESHOLD = 4;

  public static final int BELOW_TARGET_TOL = 10;
  public static final int ABOVE_MOUSE_CLICK_CLEARANCE = 100;

  public static DList m_linelsts;
  public static DList m_ls_clusters_1;
  public static DList m_ls_clusters_2;

  public static BoundingBox findRelevantParagraphImage(Bitmap region_bitmap,
							float mouse_x, float mouse_y) {

    // The returned box is in the same frame as region_bitmap's original position, and
    // mouse_x/mouse_y must be given in that frame too. region_bitmap is moved to the origin for
    // the analysis and moved back before both returns, so any new return path must also translate
    // it back, or the caller's bitmap stays shifted.
    float image_x_offset = region_bitmap.getX();
    float image_y_offset = region_bitmap.getY();

    mouse_x = mouse_x - image_x_offset;
    mouse_y = mouse_y - image_y_offset;

    //// move the bitmap to the origin for the analysis
    region_bitmap.translate(-image_x_offset, -image_y_offset);

    ////////////////////
    //// shrink the image by the scale factor

    GrayImage2 gi2 = new GrayImage2(region_bitmap.getWidth(),
				    region_bitmap.getHeight(),
				    region_bitmap.returnIntensityDataFromBitmapImage());

    // From here on, all geometry is in shrunken units, one quarter of region pixels. The mouse is
    // divided by the scale factor for lookups, and cluster coordinates are multiplied by it for
    // the carve box. For example, a region-local mouse_y of 400 is looked up at 100.
    Bitmap bm_shrunk =
      new Bitmap(gi2.shrinkCopyImageRegion(IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR,
					   0, 1.0), 0.0f, 0.0f);
      

    Bitmap bm_shrunk_smeared_thresholded;

    //// horizontal smear, then threshold
    Bitmap bm_shrunk_smeared = bm_shrunk.horizGrayWindowAverage(HORIZ_SMEAR_WIDTH);
    bm_shrunk_smeared_thresholded = bm_shrunk_smeared.thresholdBitmap(200);

    DList shrunken_word_image_bos =
      BitmapObject.gatherConnectedComponentBitmapObjects(bm_shrunk_smeared_thresholded);

    //// steps required to make Voronoi links for
    //// center sampling of bitmaps

    /// first compute Voronoi ridge segments between the shrunken word images
    VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(shrunken_word_image_bos);

    /// next combine into BOVRS Links
    BitmapObject.consolidateMidpointSampledBOsVoronoiRidgeSegmentsIntoBOVRSLinks(shrunken_word_image_bos);

    ////get the newly created BOVRSLinks from the shrunken word images
    DList links = RufObject.getRufObjectsRelationsOfTypeAsDList(shrunken_word_image_bos,
								   "BitmapObjectVoronoiRidgeSegmentLink");

    links = Util.removePPDRootDuplicates(links);

    //// reset the affinity values of all links
    VoronoiRidgeSegmentLink.setVRSLsAffinityValues(links, 0.0f);

    //// keep only roughly horizontal links
    DList horiz_links =
      VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links, Geometry.HORIZONTAL, 0.5f);

    //// filter by distance - prune links longer than the word link max length
    DList short_horiz_links =
      VoronoiRidgeSegmentLink.thresholdPruneVRSLinksByDistance(horiz_links,
							       WORD_IMAGE_BO_VRS_LINK_MAX_LENGTH);

    // Links pruned above keep the 0.0 affinity from the reset, so only short, roughly horizontal
    // links carry 1.0 into token creation.
    VoronoiRidgeSegmentLink.setVRSLsAffinityValues(short_horiz_links, 1.0f);

    //// create the LSegment tokens
    DList lsts =
      LSegmentToken.createLSegmentTokenCounterpartsToVRSLinkedBitmapObjects(shrunken_word_image_bos, 0.8f);

    DList linelsts_raw =
      LSegmentToken.buildLSegmentTokensByChainGroupingFromSeeds(lsts, ChainGroup.unambiguous_dipole_alignment_grouping_group_spec);
    
    //// filter out lines that are too short or too thin
    DList linelsts =
      TokenGeometry.filterTokensByMinPoseParam(linelsts_raw,
					       LINE_LSTS_MIN_LENGTH, LINE_LSTS_MIN_WIDTH,
					       -10101, -10101, false);

    m_linelsts = linelsts;

    //// here we go starting line layout analysis
    DList ls_clusters_1 = findLineLREndClusters(linelsts);

    m_ls_clusters_1 = ls_clusters_1;

    // findLineLREndClusters returns null when no edge cluster survives. The merge passes null
    // through, findLREndClusterUnderLoc returns null for it, and control falls into the
    // whole-region branch below.
    DList ls_clusters_2 = mergeOverlappingLSegmentLREndClusters(ls_clusters_1);

    m_ls_clusters_2 = ls_clusters_2;

    //// find the cluster underneath the scaled mouse point
    LSegmentLREndCluster ls_cluster_under_mouse =
      findLREndClusterUnderLoc(ls_clusters_2,
			       mouse_x / IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR,
			       mouse_y / IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR);

    if (ls_cluster_under_mouse == null) { 
      DebugOutput.println(" found no LREnd cluster under mouse loc (" + mouse_x + ", " + mouse_y + ")" + " scaled to (" + (mouse_x / IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR) + ", " + (mouse_y / IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR) + ")");

      //// unfancy paragraph image
      BoundingBox carve_region =
	new BoundingBox(region_bitmap.getBoundingBox());

      //// translate to true coordinate system
      carve_region.translate(image_x_offset, image_y_offset);

      //// translate back to original coordinate system
      region_bitmap.translate(image_x_offset, image_y_offset);

      return (carve_region);
    } else {

      //// carve paragraph image
      LSegmentToken first_indented_lsegment = 
	ls_cluster_under_mouse.findFirstIndentedLSegmentBelowLoc(mouse_y / 
								 IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR);
      BoundingBox carve_region;
      // With no indented line below, the box runs to the bottom of the region. region_bitmap sits
      // at the origin here, so the top is max(0, mouse_y - 100). A click at 60 gives 0.
      if (first_indented_lsegment == null) {
	DebugOutput.println(" (first_indented_lsegment is null) ");
	//// just take everything below mouse
	carve_region =
	  new BoundingBox((ls_cluster_under_mouse.getBoundingBox().getUL_X()
			   * IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR),
			  Fmath.max(region_bitmap.getY(),
				    mouse_y - ABOVE_MOUSE_CLICK_CLEARANCE),
			  (ls_cluster_under_mouse.getBoundingBox().getLR_X()
			   * IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR),
			  (region_bitmap.getY() +
			   (float) region_bitmap.getHeight()));
      } else {
	first_indented_lsegment.view(0, s.orange);
	// The bottom edge is the indented line's lower edge scaled back up, plus BELOW_TARGET_TOL in
	// region pixels. For example, 120 shrunken gives 480 + 10 = 490.
	carve_region =
	  new BoundingBox((ls_cluster_under_mouse.getBoundingBox().getUL_X()
			   * IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR),
			  Fmath.max(region_bitmap.getY(),
				    mouse_y - ABOVE_MOUSE_CLICK_CLEARANCE),
			  (ls_cluster_under_mouse.getBoundingBox().getLR_X()
			   * IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR),
			  (first_indented_lsegment.getBoundingBoxLowerRightY()
			   * IMAGE_ANALYSIS_BITMAP_SCALE_FACTOR) +
			  BELOW_TARGET_TOL);
      }

      //// translate to true coordinate system
      carve_region.translate(image_x_offset, image_y_offset);

      //// translate back to original coordinate system
      region_bitmap.translate(image_x_offset, image_y_offset);

      return (carve_region);
    } 

  } // end findRelevantParagraphImage

  /** this function is tuned for text image analysis procedures, 
   *  it just has the tolerance value specific to overall line edges. 
   */
  public static DList findLineLREndClusters (DList lst_list) {

    // Builds one candidate for every pairing of a left-edge centre with a right-edge centre, L
    // times R in all. It then fills them with lines and keeps only well-populated ones. Returns
    // null when either edge set is empty.
    DList lr_cluster_list = new DList();
    DList ok_lr_cluster_list = new DList();

    float[][] temp = clusterLeftAndRightLineEdgeValues(lst_list);
    float[] l_end_locs = temp[0];
    float[] r_end_locs = temp[1];

    if ((l_end_locs.length < 1) ||
	(r_end_locs.length < 1)) {
      return null;
    }

    for (int l_end_loc_index=0;
	 l_end_loc_index < l_end_locs.length;
	 l_end_loc_index++) {
      for (int r_end_loc_index=0;
	   r_end_loc_index < r_end_locs.length;
	   r_end_loc_index++) {
	LSegmentLREndCluster lrend_cluster =
	  new LSegmentLREndCluster(l_end_locs[l_end_loc_index],
				   r_end_locs[r_end_loc_index]);
	lr_cluster_list.add(lrend_cluster);
      }
    }

    //// add all the lines to the clusters
    LSegmentLREndCluster.populateLREndClustersWithLSegmentMembers(lr_cluster_list, lst_list);

    /// collect clusters with enough members
    Enumeration iterator = lr_cluster_list.elements();
    while (iterator.hasMoreElements()) {
      LSegmentLREndCluster lrend_cluster = 
	(LSegmentLREndCluster) iterator.nextElement();

      // Strictly greater, so a cluster needs at least 5 lines, while clusterSomeValues accepts
      // exactly CLUSTER_COUNT_THRESHOLD values.
      if (lrend_cluster.getLSegments().size() >
	  CLUSTER_COUNT_THRESHOLD) {
	//// create bbox of LSeg's
	lrend_cluster.figureBBoxFromLSegments(lrend_cluster.getLSegments());

	//// good enough
	ok_lr_cluster_list.add(lrend_cluster);
      }
    }

    ok_lr_cluster_list = mergeOverlappingLSegmentLREndClusters(ok_lr_cluster_list);

    return ok_lr_cluster_list;

  } // end findLineLREndClusters

  /**
   * Merges the first pair found whose overlap exceeds half of their union area, then recurses on a
   * cloned list. It stops when no pair qualifies. Each merge removes one cluster, so recursion
   * depth is below the list size. The passed list is never modified. Boxes of area 100 that
   * overlap by 80 have a union of 120, and 80 > 60 merges them. Null or fewer than two clusters
   * are returned as is.
   */
  public static DList mergeOverlappingLSegmentLREndClusters (DList cl_list) {
    if (cl_list == null) { return null; }

    if (cl_list.size() < 2) { return cl_list; }

    
    //// using DListIterator so that we can clone it for the inner loop
    for (DListIterator it1 = cl_list.elements(); it1.hasMoreElements(); ) {
      LSegmentLREndCluster cl1 = 
	(LSegmentLREndCluster) it1.nextElement();
      
      // The clone starts just after cl1, so each unordered pair is tested once and no cluster is
      // compared with itself.
      for (DListIterator it2 = (DListIterator) it1.clone(); it2.hasMoreElements(); ) {
	LSegmentLREndCluster cl2 =
	  (LSegmentLREndCluster) it2.nextElement();

	//// branch off with the first discovered merge of two different clusters
	BoundingBox intersection_bbox =
	  BoundingBox.intersectBoundingBoxes(cl1.m_bbox, cl2.m_bbox);

	////
	if (intersection_bbox == null) { continue; } /// let the for loops advance

	float intersection_area = intersection_bbox.getArea();
	float union_area =
	  BoundingBox.unionBoundingBoxes(cl1.m_bbox, cl2.m_bbox).getArea();

	//// tolerance value here!!
	if (intersection_area > .5f * union_area) {
	  DList cl_list_clone = (DList) cl_list.clone();
	  cl_list_clone.remove(cl1);
	  cl_list_clone.remove(cl2);
	  cl_list_clone.add(new LSegmentLREndCluster(cl1,cl2));

	  return mergeOverlappingLSegmentLREndClusters(cl_list_clone);
	}


      }
    }

    return cl_list;
  } // end mergeOverlappingLSegmentLREndClusters

  /**
   * A cluster whose box contains the point is returned at once. Otherwise the nearest one closer
   * than 40 shrunken units (160 region pixels) is returned, or null. Coordinates are truncated to
   * int.
   */
  public static LSegmentLREndCluster findLREndClusterUnderLoc (DList lrend_cluster_list,
								float target_x, float target_y) {
    LSegmentLREndCluster nearest_cl = null;
    float best_dist = 10000.0f;
    float this_dist;

    if (lrend_cluster_list == null) {
      return null;
    }

    Enumeration iterator = lrend_cluster_list.elements();
    while (iterator.hasMoreElements()) {
      LSegmentLREndCluster cl = 
	(LSegmentLREndCluster) iterator.nextElement();

      this_dist = cl.getBoundingBox().distanceTo((int) target_x, (int) target_y);
      
      if (this_dist == 0.0f) { return cl; }

      if ((this_dist < 40) && (this_dist < best_dist)) {
	best_dist = this_dist;
	nearest_cl = cl;
      }
    }

    return nearest_cl;
  } // end findLREndClusterUnderLoc


  public static DList findIndentedLines (DList lsegment_lrend_cluster_list) {
    DList indented_lsegment_list = new DList();

    Enumeration iterator =
      lsegment_lrend_cluster_list.elements();

    while (iterator.hasMoreElements()) {
      LSegmentLREndCluster cl =
	(LSegmentLREndCluster) iterator.nextElement();

      DList this_indentations =
	cl.findIndentations();

      if (this_indentations.size() > 0) {
	indented_lsegment_list =
	  Util.nappend(indented_lsegment_list, this_indentations);
      }
    }

    return indented_lsegment_list;
  } // end findIndentedLines

  public static class LSegmentLREndCluster {
    public float m_l_end_x;
    public float m_r_end_x;
    public DList m_lsegment_list;
    public BoundingBox m_bbox;

    public LSegmentLREndCluster (float l_end_x, float r_end_x) {
      m_lsegment_list = new DList();
      m_bbox = new BoundingBox();
      m_l_end_x =  l_end_x;
      m_r_end_x =  r_end_x;
    }

    public LSegmentLREndCluster (LSegmentLREndCluster cl1,
				  LSegmentLREndCluster cl2) {
      m_l_end_x = Fmath.min(cl1.m_l_end_x, cl2.m_l_end_x);
      m_r_end_x = Fmath.min(cl1.m_r_end_x, cl2.m_r_end_x);

      m_lsegment_list = Util.append(cl1.getLSegments(),
				    cl2.getLSegments());
      
      m_bbox = BoundingBox.unionBoundingBoxes(cl1.m_bbox, cl2.m_bbox);
    }

    public void describe () {
      DebugOutput.println("LSLREC " + "(" + m_l_end_x + ", " +
					   m_r_end_x + ")" + "   bbox: " +
					   m_bbox.toString() + "  " +
					   m_lsegment_list.size() + " lines");
    }
    
    public BoundingBox getBoundingBox () {
      return m_bbox;
    }

    public void addLSegment(LSegmentToken lst) {
      m_lsegment_list.add(lst);
    }
    
    public DList getLSegments () {
      return m_lsegment_list;
    }

    public static DList m_unassigned_lsts;  

    /**
     * First pass: each line joins only the first cluster, in list order, whose left end is within
     * 38 and right end within 30 of its own. Candidates left empty are removed from the passed
     * list, which is changed in place. Second pass: repeated until a round assigns nothing. It
     * takes lines whose left end is more than 38 right of a cluster's left edge, whose right end
     * is under its right edge + 30, and whose y is strictly inside the cluster box.
     */
    public static void 
    populateLREndClustersWithLSegmentMembers (DList lr_end_cluster_list, 
					      DList lst_list) {

      DList unassigned_lsts = (DList) lst_list.clone();
      DList lr_end_clusters_to_remove = new DList();

      boolean b_cluster_assigned;

      Enumeration lst_iterator = lst_list.elements();
      l1: while (lst_iterator.hasMoreElements()) {
	LSegmentToken lst = (LSegmentToken) lst_iterator.nextElement();

	b_cluster_assigned = false;
	
	Enumeration cluster_iterator = lr_end_cluster_list.elements();
	while (cluster_iterator.hasMoreElements()) {
	  LSegmentLREndCluster lrend_cluster =
	    (LSegmentLREndCluster) cluster_iterator.nextElement();

	  float l_end_loc = Fmath.min(lst.getTailEnd().getXLoc(), 
				      lst.getHeadEnd().getXLoc());
	  float r_end_loc = Fmath.max(lst.getTailEnd().getXLoc(), 
				      lst.getHeadEnd().getXLoc());

	  //// l_end tolerance set higher to encourage valid lines to be
	  //// added, though also capturing indentations perhaps
	  if ((Fmath.abs(l_end_loc - lrend_cluster.m_l_end_x) <
	       (CLUSTER_DIST_TOL + 8.0f)) && 
	      (Fmath.abs(r_end_loc - lrend_cluster.m_r_end_x) <
	       CLUSTER_DIST_TOL)) {
	    lrend_cluster.addLSegment(lst);
	    b_cluster_assigned = true;
	    unassigned_lsts.remove(lst);
	    continue l1;
	  }
	}
      }

      Enumeration cluster_iterator = lr_end_cluster_list.elements();
      while (cluster_iterator.hasMoreElements()) {
	LSegmentLREndCluster lrend_cluster =
	  (LSegmentLREndCluster) cluster_iterator.nextElement();

	if (lrend_cluster.getLSegments().size() == 0) {
	  lr_end_clusters_to_remove.add(lrend_cluster);
	}
      }

      cluster_iterator = lr_end_clusters_to_remove.elements();
      while (cluster_iterator.hasMoreElements()) {
	LSegmentLREndCluster lrend_cluster =
	  (LSegmentLREndCluster) cluster_iterator.nextElement();

	lr_end_cluster_list.remove(lrend_cluster);
      }
      
      //// repeatedly try to assign the remaining unassigned line segments
      //// until no more get assigned.
      int last_num_unassigneds = unassigned_lsts.size() + 1;
      // last_num_unassigneds starts one above the size, so at least one round always runs. The
      // count can only shrink, so the loop ends.
      while (unassigned_lsts.size() != last_num_unassigneds) {

	last_num_unassigneds = unassigned_lsts.size();

	lst_iterator = unassigned_lsts.elements();
	l2: while (lst_iterator.hasMoreElements()) {
	  LSegmentToken lst = (LSegmentToken) lst_iterator.nextElement();
	  
	  b_cluster_assigned = false;
	  
	  cluster_iterator = lr_end_cluster_list.elements();
	  while (cluster_iterator.hasMoreElements()) {
	    LSegmentLREndCluster lrend_cluster =
	      (LSegmentLREndCluster) cluster_iterator.nextElement();

	    float l_end_loc = Fmath.min(lst.getTailEnd().getXLoc(), 
					lst.getHeadEnd().getXLoc());
	    float r_end_loc = Fmath.max(lst.getTailEnd().getXLoc(), 
					lst.getHeadEnd().getXLoc());

	    /// here we add lower-left bias to find the indented lines
	    if ((l_end_loc > (lrend_cluster.m_l_end_x + CLUSTER_DIST_TOL + 8.0f)) && 
		(r_end_loc < (lrend_cluster.m_r_end_x + CLUSTER_DIST_TOL)) && 
		(lst.getYLoc() > lrend_cluster.getBoundingBox().getUL_Y()) &&
		(lst.getYLoc() < lrend_cluster.getBoundingBox().getLR_Y())) {
	      lrend_cluster.addLSegment(lst);
	      b_cluster_assigned = true;
	      unassigned_lsts.remove(lst);
	      continue l2; 
	    }
	  }
	}
      }
      
      // Lines no cluster accepted, kept from the last call for inspection.
      m_unassigned_lsts = unassigned_lsts;

    } // end populateLREndClustersWithLSegmentMembers

    public void figureBBoxFromLSegments (DList lsegment_list) {
      lsegment_list.elements();

      m_bbox = BoundingBox.unionObjectsBoundingBoxes(lsegment_list, true);
    }    

    /**
     * Order follows m_y_loc_comparator.
     */
    public void sortLSegmentsTopToBottom () {
      Sorting.sort(m_lsegment_list, m_y_loc_comparator);
    }

    public boolean containsPoint (float x, float y) {
      return Geometry.rectContainsPoint(m_bbox.getBoundingBoxUpperLeftX(),
					m_bbox.getBoundingBoxUpperLeftY(),
					m_bbox.getBoundingBoxLowerRightX(),
					m_bbox.getBoundingBoxLowerRightY(),
					x, y);
    } // end containsPoint

    /**
     * find lines in this cluster which show an indentation from left
     * edge, anywhere in this cluster.
     */
    public DList findIndentations () {
      Enumeration iterator =
	m_lsegment_list.elements();

      float l_end_loc;

      DList indented_lsegments = new DList();

      while (iterator.hasMoreElements()) {
	LSegmentToken lst =
	  (LSegmentToken) iterator.nextElement();

	l_end_loc = Fmath.min(lst.getTailEnd().getXLoc(), 
			      lst.getHeadEnd().getXLoc());

	if (l_end_loc > (m_l_end_x + INDENTATION_DETECTION_THRESHOLD)) {
	  indented_lsegments.add(lst);
	}
      }

      return indented_lsegments;
    }

    /**
     * Sorts this cluster's member list in place, so member order changes for later readers. It
     * skips lines less than BELOW_TARGET_TOL shrunken units below the target and returns the first
     * line indented more than 4 from m_l_end_x.
     */
    public LSegmentToken findFirstIndentedLSegmentBelowLoc (float target_y_loc) {
      float l_end_loc;
      sortLSegmentsTopToBottom();

      Enumeration iterator =
	m_lsegment_list.elements();

      while (iterator.hasMoreElements()) {
	LSegmentToken lst =
	  (LSegmentToken) iterator.nextElement();

	//// skip lines above loc (plus a tolerance below target)
	if (lst.getYLoc() < (target_y_loc + BELOW_TARGET_TOL)) {
	  continue;
	}

	l_end_loc = Fmath.min(lst.getTailEnd().getXLoc(), 
			      lst.getHeadEnd().getXLoc());

	if (l_end_loc > (m_l_end_x + INDENTATION_DETECTION_THRESHOLD)) {
	  return lst;
	}
      }

      return null;
    } // end findFirstIndentedLSegmentBelowLoc
    
  } // end class LSegmentLREndCluster

  public static YLocComparator m_y_loc_comparator = new YLocComparator();

  public static float[][] clusterLeftAndRightLineEdgeValues(DList lst_list) {
    return clusterLeftAndRightLineEdgeValues(lst_list, CLUSTER_COUNT_THRESHOLD);
  } // end clusterLeftAndRightLineEdgeValues

  /**
   * Left and right edges are min and max of the endpoint x values, so a segment's direction does
   * not matter. res[0] holds left-edge centres and res[1] holds right-edge centres. edge_loc_array
   * is reused for both passes.
   */
  public static float[][] clusterLeftAndRightLineEdgeValues(DList lst_list,
							     int cluster_size_threshold) {
    float[] edge_loc_array = new float[lst_list.size()];

    Enumeration iterator = lst_list.elements();
    int i=0;
    while (iterator.hasMoreElements()) {
      LSegmentToken lst = (LSegmentToken) iterator.nextElement();
      edge_loc_array[i] = Fmath.min(lst.getTailEnd().getXLoc(), 
				    lst.getHeadEnd().getXLoc());
      i++;
    }
    
    float[] ledge_cluster_array = 
      clusterSomeValues(edge_loc_array, cluster_size_threshold);
					      
    iterator = lst_list.elements();
    i=0;
    while (iterator.hasMoreElements()) {
      LSegmentToken lst = (LSegmentToken) iterator.nextElement();
      edge_loc_array[i] = Fmath.max(lst.getTailEnd().getXLoc(), 
				    lst.getHeadEnd().getXLoc());
      i++;
    }
    float[] redge_cluster_array = 
      clusterSomeValues(edge_loc_array, cluster_size_threshold);

    float[][] res = new float[2][];
    res[0] = ledge_cluster_array;
    res[1] = redge_cluster_array;

    return (res);
  } // end clusterLeftAndRightLineEdgeValues

  /**
   * One greedy pass in input order. Each value joins the nearest cluster if it is within
   * CLUSTER_DIST_TOL of that cluster's running mean; otherwise it starts a new cluster. A value 25
   * from a mean joins and pulls the mean toward itself; one 35 away starts its own cluster.
   * Returns the means of clusters with at least cluster_size_threshold members, in creation order.
   * Empty input gives an empty array.
   */
  public static float[] clusterSomeValues(float[] val_array,
					   int cluster_size_threshold) {
    int n = val_array.length;


    // allow up to max_clusters clusters
    int n_clusters = 0;
    // The parallel arrays hold at most this many clusters.
    int max_clusters = 100;
    
    // parallel arrays, one entry for each cluster

    // (1) coordinate
    float[] cluster_center_array = new float[max_clusters];

    // (2) coordinate's cumulative sum, for finding average later
    float[] cluster_x_sum_array = new float[max_clusters];

    // (3) number in this cluster
    int[]   cluster_count_array = new int[max_clusters];

    if (n == 0) {
      return new float[0];
    }
    
    // set up first cluster as containing first point
    cluster_center_array[0] = val_array[0];    // average of 1 number is itself

    cluster_x_sum_array[0] = val_array[0];     // this cluster's sum of x's is initially just itself;
    cluster_count_array[0] = 1;                // this cluster has just 1 in it

    n_clusters = 1;                            // so there's now 1 cluster in there.

    for (int i=1; i < n; i++) {
      
      float best_dist = 100000.0f;
      int best_cluster_index = -1;
      
      for (int cluster_index = 0; cluster_index < n_clusters; cluster_index++) {

	float this_dist =
	  Fmath.abs(val_array[i] - cluster_center_array[cluster_index]);
	
	if (this_dist < best_dist) {
	  best_dist = this_dist;
	  best_cluster_index = cluster_index;
	}
	
      }
      
      if (best_dist < CLUSTER_DIST_TOL) {
	// add to old cluster
	cluster_x_sum_array[best_cluster_index] += val_array[i];
	cluster_count_array[best_cluster_index]++;

	// calculate newly updated average for this cluster
	cluster_center_array[best_cluster_index] = 
	  (cluster_x_sum_array[best_cluster_index] / (float)cluster_count_array[best_cluster_index]);
      } else {
	// create a new cluster
	cluster_center_array[n_clusters] = val_array[i];
	cluster_x_sum_array[n_clusters] = val_array[i];
	cluster_count_array[n_clusters] = 1;
	n_clusters++;
      }

    }

    //// now to remove clusters that don't have enough elements in them
    //// first find out how many there will end up being (so as to
    //// allocate returnable arrays)
    int n_ok_clusters = 0;
    for (int i=0; i < n_clusters; i++) {
      if (cluster_count_array[i] >= cluster_size_threshold) {
	n_ok_clusters++;
      }
    }

    float[] res = new float[n_ok_clusters];
    int ok_cluster_center_index = 0;
    for (int i=0; i < n_clusters; i++) {
      if (cluster_count_array[i] >= cluster_size_threshold) {
	res[ok_cluster_center_index++] = cluster_center_array[i];
      }
    }

    return res;
  } // end clusterSomeValues


  /**
   * Analyzes the passed non-null DList of TextObjects and returns a
   * DList of possible complete sentences (DList of TextObject).
   */
  public static DList extractPossibleSentenceSubsets(DList tos,
						      float mouse_image_x,
						      float mouse_image_y) {
    // Candidates are prefixes of the word list starting at the first word of the clicked line.
    // Each ends at a word closing with . ? or !, optionally followed by a quote, and the next word
    // must start with A to Z. Each later candidate contains the earlier ones.
    int l_to_index = 0;

    DList possible_sentence_list = new DList();

    if (tos.size() < 2) {
      return new DList();
    }

    //// first isolate the sequence of TextObject's that lie at
    //// the top of the selected text region.

    TextObject mouse_to = getTextObjectNearestMouseClick(tos,
							 mouse_image_x,
							 mouse_image_y);

    // Walks back from the clicked word while earlier words stay on its line. The first word whose
    // y lies above the running top of the line marks the break, and the list restarts at the word
    // after it. If the walk reaches the start, the whole list is used.
    DListIterator iterator = tos.find(mouse_to);

    float top_line_min_y = mouse_to.getBoundingBoxUpperLeftY();
    
    DList tosf = (DList) tos.clone();

    while (!iterator.atBegin()) {
      iterator.retreat();

      TextObject l_to = (TextObject) iterator.get();
      if (l_to.getYLoc() < top_line_min_y) {

	iterator.advance();
	TextObject starting_to = (TextObject) iterator.get();
	
	//// collect the remainder of the TextObject's in the selected region
	tosf = new DList();
	while (iterator.hasMoreElements()) {
	  tosf.add(iterator.nextElement());
	}
	break;
      }

      top_line_min_y = Fmath.min(top_line_min_y, l_to.getBoundingBoxUpperLeftY());
    }

    ////// now accumulate the candidate sentence subsets by partitioning
    ////// the local DList at the points where each candidate sentence
    ////// ends and the next candidate sentence presumably begins.
    ////// i.e., find words ending with terminator token or terminator token+string delimiter,
    ////// such as "."  or ".\"", followed by word starting with uppercase letter.

    TextObject r_to = (TextObject) tosf.at(0);
    String r_string = r_to.getText();
    iterator = tosf.elements();
    iterator.nextElement();

    while (iterator.hasMoreElements()) {

      //// update window
      TextObject l_to = r_to;
      String l_string = r_string;
      r_to = (TextObject) iterator.nextElement();
      r_string = r_to.getText();
      l_to_index++;

      if ((l_string.endsWith(".")) ||
	   (l_string.endsWith("?")) ||
	   (l_string.endsWith("!")) ||
	   (l_string.endsWith(".\"")) ||
	   (l_string.endsWith("?\"")) ||
	   (l_string.endsWith("!\""))) {

	// An empty next word never starts a sentence.
	if (r_string.length() < 1) {
	  continue;
	}

	int first_char_ascii = (int) r_string.charAt(0);

	// Only unaccented capitals count; digits and other letters do not start a sentence.
	if ((first_char_ascii >= 65) &&  /* ASCII codes for upper case letters */
	    (first_char_ascii <= 90)) {
	  // l_to sits at index l_to_index - 1, so this prefix ends with it. Words "Hi." and "There"
	  // give the one-word candidate ["Hi."].
	  DList this_possible_sentence = Util.firstn(l_to_index, tosf);
	  possible_sentence_list.add(this_possible_sentence);
	}
      }
    }

    //// need to check for terminator as the last word on the page!
    if ((r_string.endsWith(".")) ||
	(r_string.endsWith("?")) ||
	(r_string.endsWith("!")) ||
	(r_string.endsWith(".\"")) ||
	(r_string.endsWith("?\"")) ||
	(r_string.endsWith("!\""))) {
      // A terminator on the final word makes the whole list a candidate.
      DList this_possible_sentence = Util.firstn(l_to_index + 1, tosf);
      possible_sentence_list.add(this_possible_sentence);
    }

    return possible_sentence_list;
  } // end extractPossibleSentenceSubsets


  /**
   * Returns the nearest TextObject in the passed list of TextObjects
   * to the given mouse x and y coordinates.  The argument list should 
   * be non-null and non-empty.
   */
  public static TextObject getTextObjectNearestMouseClick(DList tos,
							   float mouse_image_x,
							   float mouse_image_y) {
    // An empty list gives null. The first box containing the point wins at once, ties keep the
    // earlier object, and anything 100000 or more away is never chosen.
    float dist;
    TextObject to;

    Enumeration iterator = tos.elements();
    float best_dist = 100000.0f;
    TextObject best_to = null;

    while (iterator.hasMoreElements()) {
      to = (TextObject) iterator.nextElement();
      dist = to.getBoundingBox().distanceTo((int) mouse_image_x,
					    (int) mouse_image_y);

      if (dist == 0) {
	return to;
      }

      if (dist < best_dist) {
	best_dist = dist;
	best_to = to;
      }
    }
    return best_to;
  } // end getTextObjectNearestMouseClick


  /**
   * Returns a Polygon which draws a bounding region around the set of
   * TextObjects in the passed DList, or null if the DList is null.
   * If the TextObjects lie on 2 or more lines, the resulting bounding
   * Polygon extends from the upper left corner of the topmost
   * TextObject to the lower right corner of the bottommost TextObject
   * in the list of TextObjects.  Otherwise, the bounding polygon
   * extends in a typical Bounding Box fashion, from the upper left to
   * the lower right of the smallest rectangle encompassing the list of
   * TextObjects.  The purpose here is to optimize the display of a
   * contiguous swath of highlighted word-level TextObject's, as seen
   * frequently in text-based selection in WWW browsers and wordprocessors.
   *
   * @param tos a list of TextObjects you wish to highlight.
   * @return a Polygon that nicely encompasses the indicated TextObjects.
   */
  public static Polygon createHighlightDisplayPolygon(DList tos) {
    if (tos == null) {
      return null;
    }
    return createHighlightPolygonFromTextObjectBoundingBoxes(tos);
  } // end createHighlightDisplayPolygon


  /**
   * tos must hold at least one TextObject, because the split reads its last element.
   */
  public static Polygon createHighlightPolygonFromTextObjectBoundingBoxes(DList tos) {
    DList last_text_line = new DList();
    DList above_text_lines = new DList();
    Polygon polygon;

    boolean b_multiple_lines =
      separateLastLineOfText(tos, last_text_line, above_text_lines);

    if (!b_multiple_lines) {
      BoundingBox above_bbox =
	Geometry.unionOfBoundingBoxes(tos);

      DList polygon_point_list = new DList();
      polygon_point_list.add(new Point(above_bbox.getUL_X(),
				       above_bbox.getUL_Y()));
      polygon_point_list.add(new Point(above_bbox.getUL_X(),
				       above_bbox.getLR_Y()));
      polygon_point_list.add(new Point(above_bbox.getLR_X(),
				       above_bbox.getLR_Y()));
      polygon_point_list.add(new Point(above_bbox.getLR_X(),
				       above_bbox.getUL_Y()));

      polygon = new Polygon(polygon_point_list);

    } else {
      BoundingBox above_bbox =
	Geometry.unionOfBoundingBoxes(above_text_lines);

      BoundingBox last_line_bbox =
	Geometry.unionOfBoundingBoxes(last_text_line);

      // The step sits halfway in the gap between blocks. An upper bottom of 200 and a last-line
      // top of 220 give 210.
      float mid_y = (last_line_bbox.getUL_Y() + above_bbox.getLR_Y()) / 2.0f;
      float left_x = Fmath.min(above_bbox.getUL_X(),
			       last_line_bbox.getUL_X());

      // Six corners traced from the top left, down the shared left edge, along the last line, up
      // to the step, and across the wider upper block.
      DList polygon_point_list = new DList();
      polygon_point_list.add(new Point(left_x,
				       above_bbox.getUL_Y()));
      polygon_point_list.add(new Point(left_x,
				       last_line_bbox.getLR_Y()));
      polygon_point_list.add(new Point(last_line_bbox.getLR_X(),
				       last_line_bbox.getLR_Y()));
      polygon_point_list.add(new Point(last_line_bbox.getLR_X(),
				       mid_y));
      polygon_point_list.add(new Point(above_bbox.getLR_X(),
				       mid_y));
      polygon_point_list.add(new Point(above_bbox.getLR_X(),
				       above_bbox.getUL_Y()));

      polygon = new Polygon(polygon_point_list);
    }

    return polygon;
  } // end createHighlightPolygonFromTextObjectBoundingBoxes


  /**
   * @param tos list of TextObject's, presumably ascending Yloc order
   * @param last_text_line list argument in which to insert last line from tos
   * @param above_text_lines list argument in which to insert text above last line from tos
   * @return true if the tos spanned multiple TextObject lines, else false in which
   *         case the last_text_line and above_text_lines lists have meaningless results.
   */
  public static boolean separateLastLineOfText(DList tos, 
						DList last_text_line,
						DList above_text_lines) {

    // Scans back from the last word, growing the last line's top. The first word whose y lies
    // above it ends the line.
    DListIterator iterator = tos.end();
    iterator.retreat();
    TextObject to = (TextObject) iterator.get();

    float upper_extent = to.getBoundingBoxUpperLeftY();

    while (!iterator.atBegin()) {
      iterator.retreat();
      to = (TextObject) iterator.get();

      if (to.getYLoc() < upper_extent) {
	//// anything above the previous run belongs in the
	//// above_text_lines.

	DListIterator above_iterator = tos.elements();

	// Copies the words before the boundary word; the boundary word itself is added next.
	while (!above_iterator.equals(iterator)) {
	  above_text_lines.add(above_iterator.nextElement());
	}
	//// include the last one
	above_text_lines.add(above_iterator.nextElement());

	//// anything else below belongs in the last_text_line
	iterator.advance();
	while (iterator.hasMoreElements()) {
	  last_text_line.add(iterator.nextElement());
	}

	return true;
      }

      upper_extent = Fmath.min(upper_extent, to.getBoundingBoxUpperLeftY());

    }
    // Everything is on one line, so neither output list was touched.
    return false;
  } // end separateLastLineOfText

} // end class SentencePointAndClickImageAnalysis
