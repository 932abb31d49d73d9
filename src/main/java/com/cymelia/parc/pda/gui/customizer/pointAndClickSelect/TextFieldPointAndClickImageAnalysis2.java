/*
 * Turns a click or a dragged rectangle on a page image into candidate text selections. The click
 * path picks a resolution, crops a region around the click, and bounds an OCR region by the
 * nearest set pixels in a lines bitmap found in each direction. It OCRs that region, rotating it
 * first for vertical orientation, and links the text objects into lines and columns. It returns
 * the words, lines and columns whose boxes contain the click. The rectangle path OCRs the dragged
 * area directly and returns one candidate, and both paths leave their intermediate lists in static
 * fields. The polygon helpers outline a chosen list of text objects, splitting off its last line.
 */
package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.clustering2.TextColumnClusterNode;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import jigl.image.BinaryImage;

/** routines for analyzing and adjusting point&click rectangular text selections 
 */
public class TextFieldPointAndClickImageAnalysis2
{
    /**
     * Region extents around a click, in inches; the click path multiplies each by the chosen dpi,
     * so 3.0 at 300 dpi gives 900 pixels.
     */
    public static double m_selection_region_inches_up_from_click = 3.0;
    public static double m_selection_region_inches_down_from_click = 3.0;
    public static double m_selection_region_inches_left_from_click = 10.0;
    public static double m_selection_region_inches_right_from_click = 10.0;
    /**
     * Used as the dpi whenever auto-detection is off, or when the image width matches none of the
     * widths the click paths test.
     */
    public static double m_resolution_dpi = 300;
    public static boolean m_auto_determine_resolution = false;

    /**
     * These setters write static fields, so each change affects every later call of both analysis
     * methods.
     */
    public static void setResolutionDPI(double val) {
	m_resolution_dpi = val; }
    
    public static void setAutoDetermineResolution(boolean val) {
	m_auto_determine_resolution = val; }

    public static void setSelectionRegionInchesUpFromClick(double val) {
	m_selection_region_inches_up_from_click = val; }

    public static void setSelectionRegionInchesDownFromClick(double val) {
	m_selection_region_inches_down_from_click = val; }

    public static void setSelectionRegionInchesLeftFromClick(double val) {
	m_selection_region_inches_left_from_click = val; }

    public static void setSelectionRegionInchesRightFromClick(double val) {
	m_selection_region_inches_right_from_click = val; }

    /**
     * Returns a DList of candidates, each itself a DList of TextObjects. It returns an empty DList
     * for a null image and null when OCR yields no list. Mouse coordinates are in full-image
     * pixels.
     */
    public static DList analyzeTextInNewRegion(BufferedImage orig_bufimg,
					       double mouse_image_x,   // approximate conversion to image coordinates for bbox test 
					       double mouse_image_y,   //
					       int qor_handling)
    {
        int padding_width = 25;
        int shrink_factor = 1;

        DebugOutput.println("TextFieldPointAndClickImageAnalysis2.analyzeTextInNewRegion");

	if(orig_bufimg == null) {
	    return new DList(); }

	double dpi;
	s.viewCircle((float) mouse_image_x, (float) mouse_image_y, 10.0f, s.green);

	// Widths within 100 pixels of a listed width pick its dpi: a width of 2600 gives |2600-2550| =
	// 50, so 300 dpi and shrink factor 4. A width of 1400 matches nothing and falls back to
	// m_resolution_dpi with factor 2.
	if(m_auto_determine_resolution) {
	    if(Fmath.abs((double) orig_bufimg.getWidth() - 1275.0) - 100 < 0) {
		dpi = 150;
		shrink_factor = 2; }
	    else if(Fmath.abs((double) orig_bufimg.getWidth() - 2550.0) - 100 < 0) {
		dpi = 300;
		shrink_factor = 4; }
	    else if(Fmath.abs((double) orig_bufimg.getWidth() - 3400.0) - 100 < 0) {
		dpi = 400;
		shrink_factor = 4; }
	    else if(Fmath.abs((double) orig_bufimg.getWidth() - 5100.0) - 100 < 0) {
		dpi = 600;
		shrink_factor = 8; }
	    else {
		dpi = m_resolution_dpi;
		shrink_factor = 2;
	    }
	} // end of was-autodetect-true case
	else {
	    // no need to guess -- use what has been set or default
	    dpi = m_resolution_dpi;
	    shrink_factor = 2;
	}

	// Only HORIZONTAL and VERTICAL are honoured; any other value is treated as HORIZONTAL.
	int qor;
	if(qor_handling == Geometry.HORIZONTAL ||
	   qor_handling == Geometry.VERTICAL) {
	    qor = qor_handling;
	}
	else {
	    DebugOutput.println(" no automatic qor at this time");
	    qor = Geometry.HORIZONTAL;
	}

	int selection_region_pixels_up_from_click = 0;
	int selection_region_pixels_down_from_click = 0;
	int selection_region_pixels_left_from_click = 0;
	int selection_region_pixels_right_from_click = 0;
	// With 300 dpi and the default settings, horizontal gives 900 pixels up and down and 3000 left
	// and right. Vertical swaps them, so up uses the right extent (3000) and left uses the up
	// extent (900).
	if(qor == Geometry.HORIZONTAL) {
	    selection_region_pixels_up_from_click = (int)(dpi*m_selection_region_inches_up_from_click);
	    selection_region_pixels_down_from_click = (int)(dpi*m_selection_region_inches_down_from_click);
	    selection_region_pixels_left_from_click = (int)(dpi*m_selection_region_inches_left_from_click);
	    selection_region_pixels_right_from_click = (int)(dpi*m_selection_region_inches_right_from_click); }
	else {
	    // rotated orientation: the region extents are swapped
	    selection_region_pixels_up_from_click = (int)(dpi*m_selection_region_inches_right_from_click);
	    selection_region_pixels_down_from_click = (int)(dpi*m_selection_region_inches_left_from_click);
	    selection_region_pixels_left_from_click = (int)(dpi*m_selection_region_inches_up_from_click);
	    selection_region_pixels_right_from_click = (int)(dpi*m_selection_region_inches_down_from_click); }

	DebugOutput.println("auto determine res: "+m_auto_determine_resolution+
			    " width: "+orig_bufimg.getWidth());
	DebugOutput.println("dpi: "+dpi+" shrink_factor: "+shrink_factor);

	// The region is clamped to the image. A click at x=500 with 3000 pixels to the left gives an x
	// offset of max(0, -2500) = 0, and the lower-right corner is capped at the last column and
	// row.
	double consider_region_bitmap_x_offset = Fmath.max(0, mouse_image_x - selection_region_pixels_left_from_click);
	double consider_region_bitmap_y_offset = Fmath.max(0, mouse_image_y - selection_region_pixels_up_from_click);
	double consider_region_lr_x = Fmath.min(mouse_image_x + selection_region_pixels_right_from_click,
				      orig_bufimg.getWidth() -1);
	double consider_region_lr_y = Fmath.min(mouse_image_y + selection_region_pixels_down_from_click,
				      orig_bufimg.getHeight() -1);
	double consider_region_width =  consider_region_lr_x - consider_region_bitmap_x_offset;
	double consider_region_height =  consider_region_lr_y - consider_region_bitmap_y_offset;
	BoundingBox copy_bbox = new BoundingBox(consider_region_bitmap_x_offset,
						consider_region_bitmap_y_offset,
						consider_region_lr_x,
						consider_region_lr_y);
	copy_bbox.view(0, s.cyan);
	// The subimage width and height come from the clamped corners, so the crop never reaches past
	// the image edges.
	BufferedImage consider_region_bufimg = orig_bufimg.getSubimage((int) consider_region_bitmap_x_offset,
								       (int) consider_region_bitmap_y_offset,
								       (int) consider_region_width,
								       (int) consider_region_height);
	// Mouse position relative to the cropped region; the boundary search below works in these
	// local coordinates.
	double adjusted_mouse_x = mouse_image_x - consider_region_bitmap_x_offset;
	double adjusted_mouse_y = mouse_image_y - consider_region_bitmap_y_offset;
	Bitmap consider_region_bitmap = Util.awtImageToBitmap(consider_region_bufimg);
	consider_region_bitmap.setXY((float) consider_region_bitmap_x_offset,
		(float) consider_region_bitmap_y_offset);
    
	// Non-binary images are thresholded here, before the bitmap goes into the separation step.
	if( consider_region_bitmap.getImageDepth() != Bitmap.sm_by_BINARY) {
	    DebugOutput.println("thresholding a non-binary bitmap");
	    consider_region_bitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
	    consider_region_bitmap = consider_region_bitmap.thresholdBitmap();
	}

	// The second argument scales with resolution: 300 dpi gives 200. Elements 1 and 2 of the
	// returned array are OR'd into the single bitmap that the boundary search scans.
	Bitmap[] bitmap_processed_array =  
	    s.linesNolinesSeparation(consider_region_bitmap, (int) (dpi/1.5));
	Bitmap consider_region_hv_lines = Bitmap.orBinaryBitmaps(bitmap_processed_array[1],bitmap_processed_array[2]);
	consider_region_hv_lines.view();
	adjusted_mouse_x = mouse_image_x - consider_region_bitmap_x_offset;
	adjusted_mouse_y = mouse_image_y - consider_region_bitmap_y_offset;

	// Uses the three-argument overload, which yields distances from the click to the nearest set
	// pixel on the left, top, right and bottom, in that order. Distances are the same in local and
	// page coordinates, so they can be applied to the page-space click directly.
	int[] ocr_region_bitmap_offsets = findOCRRegionBoundaries((int) adjusted_mouse_x, (int) adjusted_mouse_y,
							    consider_region_hv_lines);

	int ocr_region_pixels_left_from_click = ocr_region_bitmap_offsets[0];
	int ocr_region_pixels_up_from_click = ocr_region_bitmap_offsets[1];
	int ocr_region_pixels_right_from_click = ocr_region_bitmap_offsets[2];
	int ocr_region_pixels_down_from_click = ocr_region_bitmap_offsets[3];

	// Example: a click at page x=1500 with a set pixel 60 columns to its left gives an OCR region
	// starting at x=1440. The region therefore stays inside the considered region.
	double ocr_region_bitmap_x_offset = Fmath.max(0, mouse_image_x - ocr_region_pixels_left_from_click);
	double ocr_region_bitmap_y_offset = Fmath.max(0, mouse_image_y - ocr_region_pixels_up_from_click);
	copy_bbox = new BoundingBox(ocr_region_bitmap_x_offset,
								ocr_region_bitmap_y_offset,
								Fmath.min(mouse_image_x + ocr_region_pixels_right_from_click,
								orig_bufimg.getWidth() -1),
								Fmath.min(mouse_image_y + ocr_region_pixels_down_from_click,
								orig_bufimg.getHeight() -1));
	copy_bbox.view(0, s.blue);
	// Width and height repeat the clamping used for copy_bbox, so the crop matches the box just
	// built.
	int width = (int) (Math.min(mouse_image_x + ocr_region_pixels_right_from_click,
				orig_bufimg.getWidth() -1) -
		ocr_region_bitmap_x_offset);
	int height = (int) (Math.min(mouse_image_y + ocr_region_pixels_down_from_click,
				orig_bufimg.getHeight() -1) -
		ocr_region_bitmap_y_offset);
	BufferedImage ocr_region_bufimg = orig_bufimg.getSubimage((int) ocr_region_bitmap_x_offset,
							    (int) ocr_region_bitmap_y_offset,
							    width,
							    height);

	// The transform maps pixel (x, y) to (height - y, x) and the output image swaps width and
	// height. A 400x100 region therefore becomes 100 wide and 400 tall, and vertical text can be
	// OCR'd as horizontal lines.
	if(qor == Geometry.VERTICAL) {
	    // rotate the region by 90 degrees before OCR
	    AffineTransform tx = new AffineTransform(0, 1, -1, 0, height, 0);
	    AffineTransformOp op = new AffineTransformOp(tx,
							 AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
	    BufferedImage bufimg = new BufferedImage(ocr_region_bufimg.getHeight(),
						     ocr_region_bufimg.getWidth(),
						     ocr_region_bufimg.getType());
	    bufimg = op.filter(ocr_region_bufimg, bufimg);
	    ocr_region_bufimg = bufimg;

	    double[] local_src = new double[2];
	    double[] ds = new double[2];
	}
	
	// The OCR bitmap is kept in a static field and carries its page offset; it is thresholded if
	// it is not already binary.
	m_ocr_region_bitmap = Util.awtImageToBitmap(ocr_region_bufimg);
	m_ocr_region_bitmap.setXY((float) ocr_region_bitmap_x_offset,
		(float) ocr_region_bitmap_y_offset);
	if( m_ocr_region_bitmap.getImageDepth() != Bitmap.sm_by_BINARY) {
	    DebugOutput.println("thresholding a non-binary bitmap");
	    m_ocr_region_bitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
	    m_ocr_region_bitmap = m_ocr_region_bitmap.thresholdBitmap();
	}

	long t1 = System.currentTimeMillis();
	// The chosen dpi is passed to OCR as well as being used for the region sizes above.
	DList tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(m_ocr_region_bitmap, dpi);
	
	// Each text object's box is turned in place about the region's page-space upper-left corner
	// and then shifted down by the region height. The null check keeps this loop from running when
	// OCR found nothing.
	if(qor == Geometry.VERTICAL && tos != null) {
	    // rotate the found boxes back into page coordinates
	    Point pivot = new Point(ocr_region_bitmap_x_offset, ocr_region_bitmap_y_offset);
	    for(Enumeration iterator = tos.elements();
		iterator.hasMoreElements();
		)
	    {
		TextObject to = (TextObject) iterator.nextElement();
		BoundingBox bbox = to.getBoundingBox();
		bbox.rotate90(1, pivot);
		bbox.translate(0, height);
	    }
	}


	// In the vertical case the measured time also includes turning the boxes back.
	long t2 = System.currentTimeMillis();
	float ocr_elapsed = (t2-t1)/1000.0f;
	System.out.println("Elapsed time for OCR: " +
		ocr_elapsed +
		" seconds. ");
	
	// Unlike the empty list returned for a null image, a failed OCR returns null, so callers must
	// handle both.
	if(tos == null) {
	    DebugOutput.println("0 TextObjects found");
	    return null; }

	m_tos = tos;


	s.viewTokens(tos);
        s.viewTokens(tos, 524288L, 0L);

	// The link lists depend on this order: ridge segments are built from box midpoints, then
	// consolidated into links held as relations on the text objects, then collected by relation
	// type.
	DList vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(tos);
        BitmapObject.consolidateMidpointSampledBOsVoronoiRidgeSegmentsIntoBOVRSLinks(tos);
        m_vrss = vrss;

        DList links = RufObject.getRufObjectsRelationsOfTypeAsDList(tos, "VoronoiRidgeSegmentLink");
        m_links = links;

        // Links are kept only if they run along the chosen orientation, with 0.5 as the pruning
        // parameter; duplicates are then removed before lines are formed.
        DList directed_links = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links,
									     qor,
									     0.5f);

	directed_links = VoronoiRidgeSegmentLink.removeDuplicatedVRSLinks(directed_links);
        m_directed_links = directed_links;

	DList tls = TextLine.collectLinkedITextObjectsIntoTextLines(tos, directed_links, qor);
        m_tls = tls;
	// The clustering direction is static state and must be set before columns are formed, or
	// clustering uses whatever direction the last caller set.
	TextColumnClusterNode.setColumnClusteringDirection(qor);
        DList tcs = TextColumn.formCandidateColumnHypothesesBySimpleClustering2(tls, TextColumn.m_default_column_cluster_score_threshold);
        m_tcs = tcs;

        DList tlsptcs =Util.append(tls, tcs);

	// lines must consist of multiple words ...
        DList tlsptcs_filtered = new DList();
        for(Enumeration it3 = tlsptcs.elements();
            it3.hasMoreElements();
            )
        {
            Object it3obj = it3.nextElement();
            ITextField itf = (ITextField) it3obj;

            if(itf.getTextObjectsDL().size() > 1) {
                tlsptcs_filtered.add(itf);
            }
        }
        // The final list holds every text object first, then the multi-word lines, then the
        // columns.
        tlsptcs = Util.append(tos, tlsptcs_filtered);	


	DebugOutput.println("tlsptcs: ");
	Util.printRawList(tlsptcs);
	DebugOutput.println("adjusted_mouse_xy: ("+adjusted_mouse_x+", "+adjusted_mouse_y+")");
	// The hit test uses page coordinates rather than the adjusted ones, matching the page offsets
	// set on the bitmaps.
	DList target_text_fields = BoundingBox.returnIBBoxesContainingPoint(mouse_image_x,
									    mouse_image_y,
									    tlsptcs);
	DebugOutput.println("target_text_fields: ");
	Util.printRawList(target_text_fields);
        m_target_text_fields = target_text_fields;
	
	s.viewTokens(target_text_fields, 32L, s.pink);

	DList result_candidates = new DList();

	// A contained TextObject becomes a one-element candidate, and a line or column contributes a
	// copy of its text-object list. Elements of any other type are skipped.
	for(Enumeration it3 = target_text_fields.elements();
		it3.hasMoreElements();
		)
	{
	    RufConcreteObject rco = (RufConcreteObject) it3.nextElement();
	    if(rco instanceof TextObject) {
		DList to_dlist = new DList();
		to_dlist.add(rco);
		result_candidates.add(to_dlist);
	    }
	    else if (rco instanceof PPDTextField) {
		// TextLine or TextColumn
		DList to_dlist = (DList) ((PPDTextField) rco).getTextObjectsDL().clone();
		result_candidates.add(to_dlist);
	    }
	}
	return result_candidates;
    }

    
    // rectangular regions are all that gets analyzed here
    //
    public static DList analyzeTextInNewRegion(BufferedImage orig_bufimg,
					       double mouse_image_ul_x,   // approximate conversion to image coordinates for bbox test 
					       double mouse_image_ul_y,   //
					       double mouse_image_lr_x,
					       double mouse_image_lr_y,
					       int qor_handling)
    {
        // Rectangle variant: the dragged corners must lie inside the image with lower-right beyond
        // upper-left, since they are passed to getSubimage without clamping. It returns one
        // candidate, an empty DList for a null image, or null when OCR yields no list.
        int padding_width = 25;
        int shrink_factor = 1;

        DebugOutput.println("TextFieldPointAndClickImageAnalysis2.analyzeTextInNewRegion");

	if(orig_bufimg == null) {
	    return new DList(); }

	double dpi;
	// Same width-to-dpi table as the click variant; shrink_factor is computed but only printed
	// here.
	if( m_auto_determine_resolution) {
	if(Fmath.abs((double) orig_bufimg.getWidth() - 1275.0) - 100 < 0) {
	    dpi = 150;
	    shrink_factor = 2; }
	else if(Fmath.abs((double) orig_bufimg.getWidth() - 2550.0) - 100 < 0) {
	    dpi = 300;
	    shrink_factor = 4; }
	else if(Fmath.abs((double) orig_bufimg.getWidth() - 3400.0) - 100 < 0) {
	    dpi = 400;
	    shrink_factor = 4; }
	else if(Fmath.abs((double) orig_bufimg.getWidth() - 5100.0) - 100 < 0) {
	    dpi = 600;
	    shrink_factor = 8; }
	else {
            dpi = m_resolution_dpi;
	    shrink_factor = 2;
	}
	}
	else {
	    // no need to guess! just use what has been settled upon
            dpi = m_resolution_dpi;
	    shrink_factor = 2;
	}
	DebugOutput.println("auto determine res: "+m_auto_determine_resolution+
			    " width: "+orig_bufimg.getWidth());
	DebugOutput.println("dpi: "+dpi+" shrink_factor: "+shrink_factor);

	// focus on user-dragged rect
	double ocr_region_bitmap_x_offset = mouse_image_ul_x;
	double ocr_region_bitmap_y_offset = mouse_image_ul_y;
	
	// A 200x50 drag starting at (100, 300) crops exactly columns 100 to 299 and rows 300 to 349.
	BufferedImage copy_region_bufimg = orig_bufimg.getSubimage((int) ocr_region_bitmap_x_offset,
							    (int) ocr_region_bitmap_y_offset,
							    (int) (mouse_image_lr_x - ocr_region_bitmap_x_offset),
							    (int) (mouse_image_lr_y - ocr_region_bitmap_y_offset));

	BoundingBox copy_bbox = new BoundingBox(ocr_region_bitmap_x_offset,
					   ocr_region_bitmap_y_offset,
					   mouse_image_lr_x,
					   mouse_image_lr_y);
	copy_bbox.view(0, s.blue);

	// The timer starts before conversion and thresholding, so the printed time covers them as well
	// as OCR.
	long t1 = System.currentTimeMillis();

	Bitmap ocr_region_bitmap = Util.awtImageToBitmap(copy_region_bufimg);
	ocr_region_bitmap.setXY((float) ocr_region_bitmap_x_offset,
				(float) ocr_region_bitmap_y_offset);
	if( ocr_region_bitmap.getImageDepth() != Bitmap.sm_by_BINARY) {
	    DebugOutput.println("thresholding a non-binary bitmap");
	    ocr_region_bitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
	    ocr_region_bitmap = ocr_region_bitmap.thresholdBitmap();
	}
	// The region is never rotated in this variant, so orientation affects only the link pruning
	// and line grouping below.
	DList tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(ocr_region_bitmap, dpi);
	
	long t2 = System.currentTimeMillis();
	float ocr_elapsed = (t2-t1)/1000.0f;
	System.out.println("Elapsed time for OCR: " +
		ocr_elapsed +
		" seconds.");

	if(tos == null) {
	    DebugOutput.println("0 TextObjects found");
	    return null; }

	m_tos = tos;

	s.viewTokens(tos);
        s.viewTokens(tos, 524288L, 0L);
	
	DList vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(tos);
        BitmapObject.consolidateMidpointSampledBOsVoronoiRidgeSegmentsIntoBOVRSLinks(tos);
        m_vrss = vrss;

        DList links = RufObject.getRufObjectsRelationsOfTypeAsDList(tos, "VoronoiRidgeSegmentLink");
        m_links = links;

	// Orientation is resolved after OCR here; unsupported values again fall back to HORIZONTAL.
	int qor;
        if(qor_handling == Geometry.HORIZONTAL ||
	   qor_handling == Geometry.VERTICAL) {
	    qor = qor_handling;
	}
	else {
	    DebugOutput.println(" no automatic qor at this time");
	    qor = Geometry.HORIZONTAL; }

        DList directed_links = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links,
									     qor,
									     0.5f);

	directed_links = VoronoiRidgeSegmentLink.removeDuplicatedVRSLinks(directed_links);
        m_directed_links = directed_links;

	DList tls =
	  TextLine.collectLinkedITextObjectsIntoTextLines(tos, directed_links, qor);
        m_tls = tls;
	// All lines go into one TextColumn, and its text-object list is the single candidate returned,
	// so no hit test or filtering takes place.
	TextColumn tc = new TextColumn(tls);

        DList result_candidates = new DList();
        DList reading_order_tos = tc.getTextObjectsDL();
        result_candidates.add(reading_order_tos);

	return result_candidates;
    }

    /**
     * Intermediate results of the most recent analysis, readable from outside; each call
     * overwrites only the fields it assigns.
     */
    public static Bitmap m_region_bitmap;
    public static Bitmap m_ocr_region_bitmap;
    public static Bitmap m_region_bitmap2;
    public static Bitmap m_shrunk;
    public static Bitmap m_shrunk_smeared;
    public static DList m_tos;	
    public static DList m_psl;
    public static DList m_bos;
    public static DList m_bosf;
    public static DList m_links;	
    public static DList m_directed_links;
    public static DList m_tls;
    public static DList m_tosf;
    public static DList m_tcs;
    public static DList m_vrss;
    public static DList m_target_text_fields;
    public static DList m_result_candidates;
    
/**
 * Like the three-argument overload, but each scan starts at the click pixel itself. It stops at
 * the first pixel set either in the lines bitmap or, at the shrunk position, in the whitespace-run
 * bitmap. Returns left, up, right and down distances.
 */
public static int[] findOCRRegionBoundaries(int adjusted_mouse_x, int adjusted_mouse_y, Bitmap consider_region_hv_lines,
        Bitmap consider_region_shrunk_hv_whitespace_runs, int shrink_factor){
	// 123456 marks a direction in which no set pixel was found; it is replaced by the distance to
	// the bitmap edge after each scan.
	int left_from_click = 123456; // arbitrary number!
	int up_from_click = 123456;
	int right_from_click = 123456;
	int down_from_click = 123456;
        BinaryImage hv_lines_bin_image = (BinaryImage) 
	    consider_region_hv_lines.getJiglImage();
        BinaryImage shrunk_hv_runs_bin_image = (BinaryImage) 
	    consider_region_shrunk_hv_whitespace_runs.getJiglImage();
        // Shrunk coordinates are full coordinates divided by shrink_factor and truncated: with
        // factor 4, x=103 maps to 25.
        int adjusted_mouse_x_shrunk = (int)(((float)adjusted_mouse_x)/shrink_factor);
        int adjusted_mouse_y_shrunk =(int)(((float)adjusted_mouse_y)/shrink_factor);

	int width = consider_region_hv_lines.getWidth();
	int height = consider_region_hv_lines.getHeight();

	// A hit in either bitmap ends the scan. The shrunk column is clamped to the last shrunk
	// column, so rounding at the right edge cannot index past the shrunk image.
	for(int i=adjusted_mouse_x; i>=0; i--) {
	    if( hv_lines_bin_image.get( i, adjusted_mouse_y) == 1) {
		left_from_click = adjusted_mouse_x - i;
                DebugOutput.println("hit A ");
		break;
	    } 
            else {
                int i_shrunk = (i/shrink_factor);
                i_shrunk = Fmath.min(i_shrunk, shrunk_hv_runs_bin_image.X()-1);
                if(shrunk_hv_runs_bin_image.get(i_shrunk,
                       adjusted_mouse_y_shrunk) == 1) {
                    DebugOutput.println("hit B "+" pixel: "+
                        shrunk_hv_runs_bin_image.get(i_shrunk,
                  adjusted_mouse_y_shrunk));
                    consider_region_shrunk_hv_whitespace_runs.view();
                    s.viewCircle(i_shrunk, adjusted_mouse_y_shrunk, 3.0f, s.magenta);
                    left_from_click = adjusted_mouse_x - i;                
                  break;
                }
            }
	}
	// With no hit the region extends to column 0, so the distance equals the click's x.
	if( left_from_click == 123456)
	    left_from_click = adjusted_mouse_x;

	// Upward scan follows the same two-bitmap rule, clamping the shrunk row instead of the column.
	for(int j=adjusted_mouse_y; j>=0; j--) {
	    if(hv_lines_bin_image.get(adjusted_mouse_x,j) == 1) {
		up_from_click = adjusted_mouse_y - j;
		break;
	    }
            else {
                int j_shrunk = Fmath.min(j/shrink_factor,
                   shrunk_hv_runs_bin_image.Y()-1);
                    if(shrunk_hv_runs_bin_image.get(adjusted_mouse_x_shrunk,
                        j_shrunk)==1) {
            		up_from_click = adjusted_mouse_y - j;
  			break;
                    }
            }
	}
	if( up_from_click == 123456)
	    up_from_click = adjusted_mouse_y;

	// Rightward scan; with no hit the distance reaches the bitmap width.
	for(int i=adjusted_mouse_x; i<width; i++) {
	    if(	hv_lines_bin_image.get( i, adjusted_mouse_y ) == 1 ) {
		right_from_click = i - adjusted_mouse_x;
		break;
	    }
            else {
                int i_shrunk = Fmath.min(i/shrink_factor,
                   shrunk_hv_runs_bin_image.X()-1);
                if(shrunk_hv_runs_bin_image.get(i_shrunk,
                      adjusted_mouse_y_shrunk) == 1) {
	  		right_from_click = i - adjusted_mouse_x;                
  		break;
                }
            }
	}
	if( right_from_click == 123456)
	    right_from_click = width - adjusted_mouse_x;

	// Downward scan; with no hit the distance reaches the bitmap height.
	for(int j=adjusted_mouse_y; j<height; j++) {
	    if(	hv_lines_bin_image.get( adjusted_mouse_x, j ) == 1 ) {
		down_from_click = j - adjusted_mouse_y;
		break;
	    }
            else {
                int j_shrunk = Fmath.min(j/shrink_factor,
                   shrunk_hv_runs_bin_image.Y()-1);
                if(shrunk_hv_runs_bin_image.get(adjusted_mouse_x_shrunk,
                       j_shrunk) == 1) {
			down_from_click = j - adjusted_mouse_y;
                	break;
                }
            }
	}
	if( down_from_click == 123456)
	    down_from_click = height - adjusted_mouse_y;

       return new int[] {left_from_click, up_from_click, right_from_click, down_from_click};
    }

/**
 * Scans outward from the click along its row and column in the lines bitmap and returns the
 * distances to the first set pixel as {left, up, right, down}. If a direction has no set pixel,
 * the distance runs to the bitmap edge.
 */
public static int[] findOCRRegionBoundaries(int adjusted_mouse_x, int adjusted_mouse_y, Bitmap consider_region_hv_lines){
   int left_from_click = 123456; // arbitrary number!
   int up_from_click = 123456;
   int right_from_click = 123456;
   int down_from_click = 123456;
   BinaryImage hv_lines_bin_image = (BinaryImage) 
       consider_region_hv_lines.getJiglImage();
   int width = consider_region_hv_lines.getWidth();
   int height = consider_region_hv_lines.getHeight();

   // Scanning starts one pixel away from the click, so a set pixel under the click itself is
   // ignored. A line at column 40 with a click at x=100 gives a left distance of 60.
   for(int i=adjusted_mouse_x - 1; i>=0; i--) {
       if( hv_lines_bin_image.get( i, adjusted_mouse_y ) == 1 ) {
	   left_from_click = adjusted_mouse_x - i ;                
           break;
       }
   }
   if( left_from_click == 123456)
       left_from_click = adjusted_mouse_x;

   // Upward scan along the click's column; with no hit the distance is the click's y, reaching row
   // 0.
   for(int j=adjusted_mouse_y - 1; j >= 0; j--) {
       if( hv_lines_bin_image.get( adjusted_mouse_x, j ) == 1 ) {
	   up_from_click = adjusted_mouse_y - j ;
	   break;
       }
   }
   if( up_from_click == 123456)
       up_from_click = adjusted_mouse_y;

   // Rightward scan; with no hit the distance is width minus the click's x.
   for(int i=adjusted_mouse_x + 1; i < width; i++) {
       if( hv_lines_bin_image.get( i, adjusted_mouse_y ) == 1 ) {
	   right_from_click = i - adjusted_mouse_x ;                
           break;
       }
   }
   if( right_from_click == 123456)
       right_from_click = width - adjusted_mouse_x;

   // Downward scan; with no hit the distance is height minus the click's y.
   for(int j=adjusted_mouse_y + 1; j < height; j++) {
       if( hv_lines_bin_image.get( adjusted_mouse_x, j ) == 1 ) {
	   down_from_click = j - adjusted_mouse_y;
           break;
       }
   }
   if( down_from_click == 123456)
       down_from_click = height - adjusted_mouse_y;

   return new int[] {left_from_click, up_from_click, right_from_click, down_from_click};
}
    
/**
 * A null list gives a null polygon; otherwise the work is delegated unchanged.
 */
public static Polygon createHighlightDisplayPolygon(DList tos) {
	if(tos == null) {
	    return null; }

	return createHighlightPolygonFromTextObjectBoundingBoxes(tos);
    }

    // outlines the text objects: a rectangle for a single line, otherwise
    // a six-point polygon whose last line may end short of the lines above
    public static Polygon createHighlightPolygonFromTextObjectBoundingBoxes(DList tos) {
        // Both lists start empty and are filled only when more than one line is found.
        DList last_text_line = new DList();
        DList above_text_lines = new DList();
        boolean b_multiple_lines = separateLastLineOfText(tos,
                                                           last_text_line,
                                                           above_text_lines);
        
        Polygon polygon;
        // A single line is outlined by its union box, with corners in the order upper-left,
        // lower-left, lower-right, upper-right.
        if(b_multiple_lines == false) {
            BoundingBox above_bbox = Geometry.unionOfBoundingBoxes(tos);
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
        }
        else {
            // Example: lines above spanning x 100-500, y 10-80 and a last line spanning x 120-300,
            // y 90-110 give mid_y = 85 and left_x = 100. The points are (100,10), (100,110),
            // (300,110), (300,85), (500,85), (500,10).
            BoundingBox above_bbox = Geometry.unionOfBoundingBoxes(above_text_lines);
            BoundingBox last_line_bbox = Geometry.unionOfBoundingBoxes(last_text_line);
            double mid_y = (last_line_bbox.getUL_Y() + above_bbox.getLR_Y())/2.0;
            double left_x = Fmath.min(above_bbox.getUL_X(),
                                last_line_bbox.getUL_X());
                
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
    
    }


    /**
     * splits the text objects into the last text line and the lines above it;
     * returns true if more than one line was found
     */
    public static boolean separateLastLineOfText( DList tos,
                                           DList last_text_line,
                                           DList above_text_lines)
    {
        TextObject to;
        
       // Walks backward from the last text object, keeping upper_extent as the smallest top y seen
       // so far. It expects a non-empty list in reading order.
       DListIterator iterator = tos.end();
       iterator.retreat();

       to = (TextObject) iterator.get();
               
       double upper_extent = to.getBoundingBoxUpperLeftY();
       // An object whose y location lies above every top seen so far starts the previous line.
       // Example: with tops of 52 and 50 for the last two objects, a third object at y=15 ends the
       // last line.
       while(!iterator.atBegin()) {
           iterator.retreat();
           to = (TextObject) iterator.get();
           if(to.getYLoc() < upper_extent) {
               // Everything from the start up to and including the found object goes above; the
               // advance then skips that object so only the objects after it form the last line.
               DListIterator above_iterator = tos.elements();
               while(above_iterator.equals(iterator) == false) {
                   above_text_lines.add(above_iterator.nextElement());
               }
                   above_text_lines.add(above_iterator.nextElement());
               
               iterator.advance();
               while(iterator.hasMoreElements()) {
                   last_text_line.add(iterator.nextElement());
               }
               return true;
           }
           upper_extent = Fmath.min(upper_extent, to.getBoundingBoxUpperLeftY());
       } 
       // Reaching the start without a break means one line (or a single object); both output lists
       // stay empty.
       return false;
    }


}
