package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.relations.BidirectionalLink;
import com.cymelia.parc.pda.relations.Relation;
import com.cymelia.parc.pda.relations.UnidirectionalLink;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

public class PageZone extends RufConcreteObject {
	
	protected transient Bitmap m_source_image;  // some zones have an image source
	
	protected DList m_subzones = new DList();                      
	protected DList m_parentzones = new DList();
	
	public DList m_text_fields = new DList();
	public DList m_text_lines = new DList();
	public DList m_text_objects = new DList();
	/**
	 * These static fields are shared by all PageZone instances and hold the intermediate results
	 * of the most recent findTextLinesNotingWhiteAndBlackZoneBoundaries call. Each call overwrites
	 * them.
	 */
	public static DList m_tos, m_vrss, m_links, m_directed_links, m_tls, m_tcs, m_tcs_only, m_crossing_links;
	public static Bitmap m_column_breaks_bitmap, m_tos_bitmap;
	
	//
	// --- Constructor ---
	//
	
	public PageZone() {
		m_bbox = new BoundingBox();		
	}
	
	public PageZone(Bitmap bmp) {
		super();
		if (bmp != null) {
			m_source_image = bmp;
			m_bbox = bmp.getBoundingBox();
		}
	}
	
	public PageZone(BoundingBox bb) {
		super();
		m_bbox = new BoundingBox(bb);
	}
	
	//
	//--- Accessors ---
	//
	
	public DList getTextFields() {
		return m_text_fields;
	}
	
	public void setTextFields(DList m_text_fields) {
		this.m_text_fields = m_text_fields;
	}
	
	public DList getTextObjects() {
		return m_text_objects;
	}
	
	public void setTextObjects(DList m_text_objects) {
		this.m_text_objects = m_text_objects;
	}
	
	/**
	 * addSubZone and addParent call each other. The recursion ends only because each side adds
	 * before calling the other, so the contains check on the way back fails. For example,
	 * a.addSubZone(b) adds b, then b.addParent(a) adds a, then a.addSubZone(b) finds b and stops.
	 * Moving the add after the call would recurse forever.
	 */
	public void addSubZone(PageZone zone) {
		if (m_subzones.contains(zone) == false) {
			m_subzones.add(zone);
			zone.addParent(this);
		}
	}
	
	public void removeSubZone(PageZone zone) {
		if (m_subzones.contains(zone) == true) {
			m_subzones.remove(zone);
			zone.removeParent(this);
		}
	}
	
	public void addParent(PageZone zone) {
		if (!m_parentzones.contains(zone)) {
			m_parentzones.add(zone);
			zone.addSubZone(this);
		}
	}
	
	/**
	 * Same pattern as addParent: remove first, then let the other side find nothing left to
	 * remove.
	 */
	public void removeParent(PageZone zone) {
		if (m_parentzones.contains(zone)) {
			m_parentzones.remove(zone);
			zone.removeSubZone(this);
		}
	}
	
	public void addTextField(PPDTextField tf) {
		if (!m_text_fields.contains(tf)) {
			m_text_fields.add(tf);
		}
	}
	
	public void addTextObject(TextObject to) {
		if (!m_text_objects.contains(to))
			m_text_objects.add(to);
	}
	
	public DList getSubZones() {
		return m_subzones;
	}
	
	public void setSourceImage(Bitmap piece) {
		m_source_image = piece;
	}
	
	public Bitmap getSourceImage() {
		return m_source_image;
	}
	
	/** 
	 *  Describe a PageZone to the debug output
	 */
	@Override
	public void describe() {
		DebugOutput.println(toString() + " has " + m_parentzones.size() + " parent zones and " + m_subzones.size() + " sub zones");
		Enumeration i = m_text_fields.elements();
		while (i.hasMoreElements()) {
			PPDTextField tf = (PPDTextField) i.nextElement();
			tf.describe();
		}
	}
	
	//
	//--- Displaying and Operations ---
	//
	
	/** Rendering of a zone shows its components */
	@Override
	public Object view() {
		Bitmap bmp = getSourceImage();
		if (bmp != null)
			bmp.view();
		
		BoundingBox bb = getBoundingBox();
		if (bb.bboxIsValid())
			bb.view();
		
		getBoundingBox().view(0L, s.cyan); // show zone extent
		
		// Only one layer is drawn: text fields if there are any, otherwise text lines, otherwise
		// text objects.
		if (m_text_fields.size() > 0) {
			Enumeration i = m_text_fields.elements();
			while (i.hasMoreElements()) {
				PPDTextField tf = (PPDTextField) i.nextElement();
				if (tf != null)
					tf.show();
			}
		}
		else if (m_text_lines.size() > 0) {
			Util.updateListWithMethod(m_text_lines, "show", null, null);
		}
		else {
			Enumeration i = m_text_objects.elements();
			while (i.hasMoreElements()) {
				TextObject to = (TextObject) i.nextElement();
				// 202 is the same qor value that findTextLinesNotingWhiteAndBlackZoneBoundaries
				// passes when building lines.
				if (to.getQor() == Geometry.HORIZONTAL) 
					to.view(0L, s.red);
				else
					to.view(0L, s.blue);
			}
		}
		return this;
    }
	
	/** 
	 *  correctLocationsByOffset translates all text fields and text objects within the zone
	 *  by the zone's upper left corner.
	 */
	public void correctLocationsByOffset() {
		// Each call shifts the contents again, so a second call applies the zone offset twice. The
		// offset is applied to text fields and text objects only, not to text lines.
		float ulx = getBoundingBoxUpperLeftX();
		float uly = getBoundingBoxUpperLeftY();
		Enumeration i = m_text_fields.elements();
		while (i.hasMoreElements()) {
			PPDTextField tf = (PPDTextField) i.nextElement();
			tf.translate(ulx, uly);
		}
		Enumeration ii = m_text_objects.elements();
		while (ii.hasMoreElements()) {
			TextObject to = (TextObject) ii.nextElement();
			to.translate(ulx, uly);
		}
	}
	
	public DList getTextLines() {
		return m_text_lines;
	}
	
	public void setTextLines(DList text_lines) {
		m_text_lines = text_lines;
	}
	
	/**
	 * Return a DList of all text objects in this page zone of a chosen orientation type
	 * @param orientation
	 * @return list of text objects in this text zone of a chosen orientation type
	 */
	public DList getTextObjectsOfOrientation(int orientation) {
		DList txt_objs = new DList();
		Enumeration i = m_text_objects.elements();
		while (i.hasMoreElements()) {
			TextObject to = (TextObject) i.nextElement();
			if (to.getQor() == orientation)
				txt_objs.add(to);
		}
		return txt_objs;
	}
	
	/**
	 * Return a DList of all text lines in this page zone of a chosen orientation type
	 * @param orientation
	 * @return list of text lines in this text zone of a chosen orientation type
	 */
	public DList getTextLinesOfOrientation(int orientation) {
		DList txt_lines = new DList();
		Enumeration i = m_text_lines.elements();
		while (i.hasMoreElements()) {
			TextLine tl = (TextLine) i.nextElement();
			if (tl.getOrientation() == orientation)
				txt_lines.add(tl);
		}
		return txt_lines;
	}
	
	/**
	 * Add any text objects in the DList of text objects to any page zones inside which
	 * they lie. Take any text objects not in any page zones passed in as a DList and
	 * make a new page zone containing them which gets added to the
	 * enclosed zones set of page zones which is then returned as a DList.
	 * Text objects assigned to a zone are removed from new_txt_list.
	 * @param enclosed_zones
	 * @param new_txt_list
	 * @return the union of the enclosed zones and the zone of leftover text objects
	 */
	public static DList addTextObjectsToZones(DList enclosed_zones, DList new_txt_list) {
		DList pagezones = new DList();
		Enumeration i = enclosed_zones.elements();
		
		while (i.hasMoreElements()) {
			PageZone pz = (PageZone) i.nextElement();
			// Any text objects, lines and fields a zone already held are discarded. Each text
			// object goes to the first zone in enclosed_zones that contains it.
			pz.m_text_objects = new DList();
			pz.m_text_lines = new DList();
			pz.m_text_fields = new DList();
			Enumeration ii = new_txt_list.elements();
			while (ii.hasMoreElements()) {
				TextObject to = (TextObject) ii.nextElement();
				if (to.isInside(pz) == true) {
					pz.addTextObject(to);
					new_txt_list.remove(to);
				}
			}
		}
		if (new_txt_list.size() > 0) {
			// .. there are some text objects not assimiliated by a page zone
			// construct a new page zone and link the token to it
			BoundingBox bb = BoundingBox.unionObjectsBoundingBoxes(new_txt_list);
			PageZone pz = new PageZone(bb);
			// The leftover zone takes new_txt_list itself as its text object list, so the caller's
			// list and the zone's list are the same object.
			pz.setTextObjects(new_txt_list);
			pagezones.add(pz);
		}
		
		// Merge the old page zones with the dlist of page zones
		pagezones = Util.setUnion(pagezones, enclosed_zones);
		
		return pagezones;
	}
	
	
	/**
	 * Scissor the source image into the zones and updates the zones
	 *
	 * This process whitens the parts of the image which have been extracted.
	 */	
	
	public static void carveOutImageForEachZone(DList pagezones, Bitmap bmp) {
		
		Enumeration i = pagezones.elements();
		
		while (i.hasMoreElements()) {
			PageZone pz = (PageZone) i.nextElement();
			
			// Only zones without sub zones are carved. findZoneRelations must run first; otherwise
			// every zone counts as a leaf.
			if (pz.getSubZones().size() == 0) {     // only carve out leave zones
				DList bmps = bmp.copySimple(pz.getBoundingBox()); // carve out the zone image
				if (bmps == null) {
					DebugOutput.println("wrong bounding box ");
					pz.getBoundingBox().describe();
					// A failed copy ends the whole call. Later zones get no image, and no residual
					// zone is added.
					return;                           // bounding box is not valid
				}
				// Only the first bitmap returned by copySimple is used.
				Bitmap piece = (Bitmap) bmps.at(0); // assume only one element in result
				// The piece is copied out before its region of bmp is whitened. Whitening changes
				// the caller's bitmap, so the final cut holds only what no leaf zone took.
				pz.setSourceImage(piece);
				// Whiten the carved out region of the source image
				bmp.whitenRegion((int) pz.getBoundingBoxUpperLeftX(), 
						         (int) pz.getBoundingBoxUpperLeftY(), 
						         (int) pz.getBoundingBoxLowerRightX(), 
						         (int) pz.getBoundingBoxLowerRightY());
			}
		}

		// Remainder is the residue
		DList bmps = bmp.cut(bmp.getBoundingBox());
		
		if (bmps != null) {
			PageZone pz = new PageZone((Bitmap) bmps.at(0));
			pagezones.add(pz); // add the residual zone
		}
	}
	
	/**
	 * Find what is inside what
	 */
	public static void findZoneRelations(DList pagezones) {
		for (int i=0; i < pagezones.size(); i++) {
			PageZone pz = (PageZone) pagezones.at(i);
			BoundingBox bb = pz.getBoundingBox(); // the bounding box of i
			for (int j = i+1; j < pagezones.size(); j++) {
				PageZone pz2 = (PageZone) pagezones.at(j);
				BoundingBox bb2 = pz2.getBoundingBox(); // the bounding box of j
				if (bb.isInside(bb2)) {
					 // addParent already calls addSubZone back, so the second call finds the link
					 // in place and does nothing. Pairs where neither box is inside the other are
					 // left unlinked.
					 pz.addParent(pz2); 
					 pz2.addSubZone(pz); 
				}
				else if (bb2.isInside(bb))  {
					 pz2.addParent(pz);
					 pz.addSubZone(pz2);
				}
			}
		}
	}
	/**
	 * findEnclosedZones finds regions that are enclosed by line segments both vertical and horizontal
	 * in character.
	 * @param hbmp_orig bitmap of horizontal lines
	 * @param vbmp_orig bitmap of vertical lines
	 * @return pagezones a DList of pagezones objects that contain rectangular areas surrounded by horizontal and vertical lines
	 */
	public static DList findEnclosedZones(Bitmap hbmp_orig, Bitmap vbmp_orig) {
		/* To find the desired areas:
		 *  examine all possible pairs of horizontal lines (needs at least two)
		 *  examing possible pairs of vertical lines (needs at least two)
		 *  construct a PageZone using the resulting rectangle
		 */
		
		DebugOutput.println("Find enclosed zones ... ");
		DList pagezones = new DList();
		
		// Reduce the resolution of the image data
		Bitmap hbmp = hbmp_orig.thresholdReduction(2);
		// Both line images are reduced by 2. findEnclosedAreas is given factor 2.0f to map boxes
		// back, so a box (10,20)-(60,80) becomes (20,40)-(120,160). The two numbers must change
		// together.
		Bitmap vbmp = vbmp_orig.thresholdReduction(2);
		
		// Gather the horizontal line objects and sort into top to bottom order
		DList hlines = new DList();
		if (hbmp != null)
			hlines = gatherBitmapObjects(hbmp, 1, 1, hbmp.getWidth(), hbmp.getHeight());
		
		// Gather the vertical line objects and sort into left to right order
		DList vlines = new DList();
		if (vbmp != null)
			vlines = gatherBitmapObjects(vbmp, 1, 1, vbmp.getWidth(), vbmp.getHeight());
		
		// Sort the resulting lines
		if (!hlines.isEmpty())
			Sorting.sort(hlines, new RufConcreteObject.YComparater());
		
		// Sorting orders the lines top to bottom and left to right, so the pairs visited with i <
		// j and p < q reach isEnclosedArea in the uh/lh and lv/rv roles its names give. Its min
		// and max keep the box ordered either way.
		if (!vlines.isEmpty())
			Sorting.sort(vlines, new RufConcreteObject.XComparater());

		// Test to see if too many lines to process, abbord if the case, as bad data
		if (hlines.size() < 100 && vlines.size() < 100) 
			pagezones = findEnclosedAreas(hlines, vlines, 25, 25, 2.0f);
		else
			System.out.println("To many lines to process, abbord effort");
		
		// The search tests every pair of horizontal lines against every pair of vertical lines. At
		// 99 lines each, that is 4851 × 4851, about 23.5 million corner tests. With 100 or more
		// lines in either list, the returned list is empty.
		return pagezones;
		
	}
	
	/** Traverse all possible line segment (bounding box) permutations and find enclosed areas */
	public static DList findEnclosedAreas(DList hlines, DList vlines, int x_size, int y_size, float factor) {
		DList pagezones = new DList();
		BitmapObject h1, h2, v1, v2;
		
		for (int i = 0; i < hlines.size(); i++)  {
			h1 = (BitmapObject) hlines.at(i);
			for (int j = i+1; j < hlines.size(); j++) {
				h2 = (BitmapObject) hlines.at(j);
				for (int p = 0; p < vlines.size(); p++) {
					v1 = (BitmapObject) vlines.at(p);
					for (int q=p+1; q < vlines.size(); q++) {
						v2 = (BitmapObject) vlines.at(q);

						// See if the transversals intersect to produce a rectangular area
						BoundingBox bb = isEnclosedArea(h1.getBoundingBox(), h2.getBoundingBox(), v1.getBoundingBox(), v2.getBoundingBox());
						
						// Keep a box only if one side exceeds its size and the other exceeds half
						// of it, using integer halves. With 25 and 25, width > 25 with height > 12
						// passes, as does height > 25 with width > 12. With sizes of 1, this means
						// width > 1 with height > 0. The test runs before scaling, so it is in
						// reduced pixels.
						if (bb.bboxIsValid() &&  // criterion is that one side exceeds its size and the other half of its size
							((bb.getWidth() > x_size && bb.getHeight() > y_size/2) || 
							 (bb.getHeight() > y_size && bb.getWidth() > x_size/2))) {
							// Correct to the original bounds
							bb = new BoundingBox(bb.getBoundingBoxUpperLeftX()*factor, 
									bb.getBoundingBoxUpperLeftY()*factor, 
									bb.getBoundingBoxLowerRightX()*factor, 
									bb.getBoundingBoxLowerRightY()*factor); 

							PageZone pz = new PageZone(bb);
							
							// Test if the PageZone is contained in any of the accumulated PageZones, if so, continue
							Enumeration it = pagezones.elements();
							// Only the innermost rectangles survive. A new zone that has an
							// accumulated zone within it, padded by 10 pixels, is dropped. An
							// accumulated zone that has the new zone within it is removed. The
							// padding lets rectangles that share nearly the same lines count as
							// nested.
							boolean nonleaf = false;
							while (it.hasMoreElements()) {
								PageZone pz2 = (PageZone) it.nextElement();
								if (pz2.isInside(pz.getBoundingBoxUpperLeftX() - 10, 
										 		 pz.getBoundingBoxUpperLeftY() - 10, 
								 		 		 pz.getBoundingBoxLowerRightX() + 10, 
								 		 		 pz.getBoundingBoxLowerRightY() + 10) == 1) {
									nonleaf = true;
									break;
								}
								else if (pz.isInside(pz2.getBoundingBoxUpperLeftX() - 10, 
							   			 pz2.getBoundingBoxUpperLeftY() - 10, 
							   			 pz2.getBoundingBoxLowerRightX() + 10, 
						   			 	 pz2.getBoundingBoxLowerRightY() + 10) == 1) {
									pagezones.remove(pz2); // current pz2 is contained in pz
								}
							}	
							if (!nonleaf) {
								pagezones.add(pz);
							}	
						}
					}
				}
			}
		}
		return pagezones;
	}
	
	/**
	 * Given four bounding boxes from two pairs of horizontal and vertical lines, 
	 * test if all lines intersect at the corners
	 */
	public static BoundingBox isEnclosedArea(BoundingBox uh, BoundingBox lh, BoundingBox lv, BoundingBox rv) {
		BoundingBox bb1, bb2, bb3, bb4;
		BoundingBox bb = new BoundingBox();
		bb1 = Geometry.intersection(uh, lv);
		bb2 = Geometry.intersection(uh, rv);
		bb3 = Geometry.intersection(lh, rv);
		bb4 = Geometry.intersection(lh, lv);
		// All four corner intersections must exist and be valid. Otherwise the result is a new
		// BoundingBox(), and callers decide with bboxIsValid. The area spans the centers of the
		// corner intersections, not the outer edges of the lines.
		if (bb1!= null && bb1.bboxIsValid() && bb2 !=null && bb2.bboxIsValid() && bb3 != null && bb3.bboxIsValid() && bb4 != null && bb4.bboxIsValid())
			bb = new BoundingBox(Math.min(bb1.getCenter().getXf(), bb4.getCenter().getXf()),
							     Math.min(bb1.getCenter().getYf(), bb2.getCenter().getYf()),
							     Math.max(bb2.getCenter().getXf(), bb3.getCenter().getXf()),
							     Math.max(bb3.getCenter().getYf(), bb4.getCenter().getYf()));
		
		return bb;
		
	}
	
	/**
	 * gatherBitmapObjects extracts all the bitmap objects within a bitmap and converts
	 * them to the appropriate bitmap objects types 
	 * @param bitmap
	 * @param min_width_threshold
	 * @param min_height_threshold
	 * @param max_width_threshold
	 * @param max_height_threshold
	 * @return list of bitmap objects
	 */
	public static DList gatherBitmapObjects(Bitmap bitmap, int min_width_threshold, int min_height_threshold, int max_width_threshold, int max_height_threshold) {
		DList bs = bitmap.connectedFiguresContourOnlyReturnBitmaps(ConnectedFigure2.m_default_connectivity);
		DList bos = BitmapObject.convertBitmapsToBitmapObjects(bs, false, min_width_threshold, min_height_threshold, max_width_threshold, max_height_threshold);
		return bos;
	}
	
	/**
	 * gatherBitmapObjects extracts all the bitmap objects within a bitmap and converts
	 * them to the appropriate bitmap objects types
	 * @param bitmap
	 * @param min_size_threshold
	 * @param max_size_threshold
	 * @return list of bitmap objects
	 */
	public static DList gatherBitmapObjects(Bitmap bitmap, int min_size_threshold, int max_size_threshold) {
		
		// The same bound serves for both width and height.
		return gatherBitmapObjects(bitmap, min_size_threshold, min_size_threshold, max_size_threshold, max_size_threshold);
		
	}
	
	/**
	 * findPageZonesFromEnclosedAreas is experimental focus on using Bounding 
	 * boxes of filled by bounding boxes of lines, and the OCR'd boxes of text.
	 * containing lines of text, images, tables, etc.
	 * 
	 * @param bmp
	 *            Bitmap of the image to be processed
	 * @return pzs, a DList of PageZone objects.
	 */
	public static DList findPageZonesFromEnclosedAreas(Bitmap bmp) {
		DList pzs = new DList();
		
		// Separate the page bitmap into text, horizontal and vertical segments 
		
		
		DList hlines = new DList();
		Bitmap[] bmps = s.linesNolinesSeparation(bmp, 50);	
				
		// Gather the horizontal lines
		Bitmap hbmp = bmps[1];
		Bitmap vbmp = bmps[2];
		if (hbmp != null)
			hlines = gatherBitmapObjects(hbmp, 1, 1, hbmp.getWidth(), hbmp.getHeight());
		
		// Gather the vertical lines
		DList vlines = new DList();
		if (vbmp != null)
			vlines = gatherBitmapObjects(vbmp, 1, 1, vbmp.getWidth(), vbmp.getHeight());
		
		// Sort the resulting lines
		if(!hlines.isEmpty())
			Sorting.sort(hlines, new RufConcreteObject.YComparater());
		if (!vlines.isEmpty())
			Sorting.sort(vlines, new RufConcreteObject.XComparater());
		
		s.viewTokens(hlines);
		s.viewTokens(vlines);
		
		// now find and construct the PageZones
		pzs = findEnclosedAreas(hlines, vlines, 1, 1, 1.0f);
		
		// now incorporate the text (if any)
		
		GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.TOCR);
		// No reduction was applied here, so findEnclosedAreas was called with factor 1.0f. Its
		// sizes of 1 accept almost any rectangle.
		DList tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(bmps[0]);
		
		
		addTextObjectsToZones(pzs, tos);
		
		Enumeration i = pzs.elements();
		while(i.hasMoreElements()) {
			PageZone pz = (PageZone) i.nextElement();
			pz.view();
		}
		return pzs;
	}
	

	/**
	 * Rule based production of page zones; currently produces no zones.
	 * 
	 * @param bitmap is the bitmap from which to construct PageZone objects
	 * @return always null
	 */
	public static DList producePageZones_RuleBased1(Bitmap bitmap) {
		return null;
	}
	
	/**
	 * Find horizontal text lines on a page while respecting column breaks.
	 * 
	 * <p>
	 * The page is OCR'd into text objects, which are linked through Voronoi ridge segments.
	 * The links are pruned by direction, duplicates are removed, and links crossing the
	 * column breaks found in the rendered text object bitmap are discarded. The remaining
	 * links are collected into text lines. Intermediate results are kept in the static fields.
	 * 
	 * @param bitmap is the page bitmap
	 * @return a DList of TextLine objects.
	 */
	public static DList findTextLinesNotingWhiteAndBlackZoneBoundaries(Bitmap bitmap) {
		DList crossing_links = new DList();
		bitmap.getWidth();
		bitmap.getHeight();
		int qor = Geometry.HORIZONTAL;
		double resolution_dpi = 300.0;
		
		//
		// --- Perform OCR on the page to produce text objects
		//
		GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.TOCR);
		DList tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(bitmap, resolution_dpi);
		m_tos = tos;
		Bitmap tos_bitmap = new Bitmap(0, bitmap.getWidth(), bitmap.getHeight(), .0f, .0f);
		// The text object boxes are drawn into a blank bitmap of the page's size. Column breaks
		// are then found from box coverage, not from the page's own pixels.
		tos_bitmap.renderIBoundingBoxesIntoBitmap(tos);
		m_tos_bitmap = tos_bitmap;
		
		Bitmap column_breaks = vertColumnBreaks(tos_bitmap);
		
		m_column_breaks_bitmap = column_breaks;
		
		//
		// --- Connect text objects into lines of text
		// 
		DList vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(tos);
		RufConcreteObject.consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks(tos);

		m_vrss = vrss;
		DList links = RufObject.getRufObjectsRelationsOfTypeAsDList(tos, "VoronoiRidgeSegmentLink");
		m_links = links;
		
		DList directed_links = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links, qor, (float) .5);
		directed_links = VoronoiRidgeSegmentLink.removeDuplicatedVRSLinks(directed_links);
		m_directed_links = directed_links;
		
		DList directed_nc_links = null;
		// column_breaks comes from a bitmap shrunk by 4 in vertColumnBreaks. The shrink factor
		// passed here has to stay equal to that.
		directed_nc_links = pruneLinksCrossingBlackPixels(directed_links, column_breaks, 4, crossing_links);
		m_crossing_links = crossing_links;
		
		DList tls = TextLine.collectLinkedITextObjectsIntoTextLines(tos, directed_nc_links, qor);
		return tls;
	}
	
	/**
	 * Find the concentration of black pixels in vertical structures of a bitmap
	 * which contains the bresence of text objects it has been pre processed by OCR
	 * these vertical areas represent column breaks to be considered when forming links.
	 * @param bitmap
	 * @return bitmap of the column breaks
	 */
	public static Bitmap vertColumnBreaks(Bitmap bitmap) {
		Bitmap shrunk =  bitmap.shrinkCopyIntensity(4);
		Bitmap horiz_runs = shrunk.horizGrayWindowAverage(5);
		Bitmap vert_runs = horiz_runs.vertGrayWindowAverage(20);
		vert_runs.setImageProcessingType(0);
		Bitmap vert_runs_th = vert_runs.thresholdBitmap(240);
		vert_runs_th.dilate(Bitmap.mk_square);
		// Two dilations followed by two erosions close small gaps in the thresholded regions. The
		// two added layers are taken back off, so the regions do not grow overall.
		vert_runs_th.dilate(Bitmap.mk_square);
		vert_runs_th.erode(Bitmap.mk_square);
		vert_runs_th.erode(Bitmap.mk_square);
		// Inverting makes the areas left white by the threshold black, so vertBlackRuns measures
		// the gaps between text rather than the text.
		Bitmap vert_runs_th_not = vert_runs_th.notBinaryBitmap();
		Bitmap column_breaks = vert_runs_th_not.vertBlackRuns(100);
		return column_breaks;
	}
	
	/** 
	 * Prune links that cross black pixels, aka over text objects and lines.
	 * 
	 * <p>
	 * Given the current pixel information in bitmap, remove those links crossing black pixels.
	 * A shrink factor is used to save processing time.
	 * 
	 * 
	 * @param links is the set of links to prune
	 * @param bitmap is the base image against which to test line segments
	 * @param shrink_factor is the factor, typically 4, for shrunk images time saving.
	 * @param crossing_links collects all the pruned links so they can be inspected.
	 * @return the new list of non crossing links
	 */
	public static DList pruneLinksCrossingBlackPixels(DList links, Bitmap bitmap, int shrink_factor, DList crossing_links) {
		DList noncrossing_links = new DList();
		Enumeration i = links.elements();
		while (i.hasMoreElements()) {
			Relation link = (Relation) i.nextElement();
			RufConcreteObject ro1, ro2; // the linked Voronoi ridge segment token based objects.
			if (link instanceof BidirectionalLink) {
					// Bidirectional links have two linked elements
					ro1 = (RufConcreteObject) ((BidirectionalLink) link).getRO1(); 
					ro2 = (RufConcreteObject) ((BidirectionalLink) link).getRO2();
			}
			else if (link instanceof UnidirectionalLink) {
				ro1 = (RufConcreteObject) ((UnidirectionalLink) link).getSubject(); 
				ro2 = (RufConcreteObject) ((UnidirectionalLink) link).getLinkToToken();
			}
			else {
				DebugOutput.println("pruneLinksCrossingBlackPixels encountered an unknown link type " + link.toString());
				// An unknown link type stops the scan. Links after it appear neither in the result
				// nor in crossing_links.
				return noncrossing_links;
			}
			// The tested segment joins the locations of the two linked objects.
			LineSegment line_segment =  new LineSegment(ro1.getXLoc(), ro1.getYLoc(), ro2.getXLoc(), ro2.getYLoc());
			if (Bitmap.doesLineSegmentCrossBlackPixels(line_segment, bitmap, shrink_factor)) {
				// crossing_links is only appended to, so earlier contents stay.
				crossing_links.add(link);
			}
			else {
				noncrossing_links.add(link);
			}
		}
		return noncrossing_links;
	}

}
