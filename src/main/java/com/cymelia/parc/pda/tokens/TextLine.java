/*
 * Builds and edits lines of text objects, and finds such lines in page images by two static
 * pipelines. A line instance keeps its objects in a reading-ordered support sequence: each add or
 * remove re-sorts the objects where it has to, updates their support roles and recomputes the
 * bounding box and pose. The first pipeline shrinks and smears a bitmap, turns its connected
 * components into text objects, links them by Voronoi ridge segments and groups linked objects by
 * graph traversal. The second fits baselines to the upper and lower extrema of connected figures,
 * pairs them into lines, assigns figures to those lines and sorts the rest into ruling lines,
 * blobs, dust and stray marks. Many public static fields hold the intermediate results of the last
 * run, so later steps such as buildCF2ClassifierFeatures and describeAnalysisOfThisCF2 need
 * extractCF2sForTextLines or attemptToExtractTextFromNoisyDocImage to have run first. The class
 * also writes a line as XML and reads it back from DOM nodes.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering.ISimpleCluster;
import com.cymelia.parc.pda.clustering.TextColumnCluster;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.GrayImage2;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.relations.TextFieldSupportRole;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import jigl.image.BinaryImage;

import org.w3c.dom.Node;

/**
 * A composite text field whose support is an ordered run of text objects; it also acts as a
 * non-leaf node in the ISimpleCluster tree.
 */
public class TextLine extends PPDTextField implements ISimpleCluster {

// cover case of only allowing text objects to support a text line
	
    public SupportSeq m_support_tos; 	

    public static Bitmap m_region_bitmap;
    public static Bitmap m_region_bitmap2;
    /**
     * These static lists and bitmaps receive intermediate results of the most recent
     * findHorizontalOrVerticalTextLinesInImage or sort call, so each call overwrites what the last
     * one left for inspection.
     */
    public static Bitmap m_bm_shrunk;
    public static Bitmap m_shrunk_smeared;
    public static DList m_tos;
    public static DList m_psl;
    public static DList m_bos;
    public static DList m_bosf;
    public static DList m_links;
    public static DList m_directed_links;
    public static DList m_tosf;
    public static DList m_tcs;
    public static DList m_vrss;
    public static DList m_target_text_fields;
    public static DList m_result_candidates;
    public static DList m_to_shrunken_lines;

    /**
     * Wraps a single object as a one-element line, registers this line as the object's support
     * field, copies its text direction code and derives the box and pose from it.
     */
    public TextLine(ITextObject itext_object) {
		
		m_support_tos = new SupportSeq(itext_object, true);
		tellSupportTOsAboutTheirSupportRoles();
		m_qor = itext_object.getQor();
		setBBoxAndPose();
		m_b_atomic = false;
	}
	
    /**
     * Same as the one-object constructor, but support roles are only created when the flag is
     * true, which lets a trial line exist without changing the object's relations.
     */
    public TextLine(ITextObject itext_object, boolean bCreateSupportRoles) {
		
		m_support_tos = new SupportSeq(itext_object, true);
		if (bCreateSupportRoles) {
			tellSupportTOsAboutTheirSupportRoles();
		}
		m_qor = itext_object.getQor();
		setBBoxAndPose();
		m_b_atomic = false;
	}
	
    /**
     * The caller's direction code wins over the object's own; it is set first so it is in place
     * before the sequence and pose are built.
     */
    public TextLine(ITextObject itext_object, int qor) {

		m_qor = qor;
		m_support_tos = new SupportSeq(itext_object, true);
		tellSupportTOsAboutTheirSupportRoles();
		setBBoxAndPose();
		m_b_atomic = false;
	}

    /**
     * The direction code comes from the first element, so a mixed list follows its first member;
     * on an empty list m_qor stays as the field held it.
     */
    public TextLine(DList text_objects) { // will be sorted in reading order

		if (text_objects.size() > 0) {
			ITextObject first_support_to = (ITextObject) text_objects.at(0);
			m_qor = first_support_to.getQor();
		}
		// The sort reorders the caller's list in place as well as returning a copy, so the list
		// passed in comes back in reading order.
		DList sorted_tos = sortTextObjectsInLineReadingOrder(text_objects, m_qor);
		m_support_tos = new SupportSeq(sorted_tos, true);
		tellSupportTOsAboutTheirSupportRoles();
		setBBoxAndPose();
		m_b_atomic = false;
	}
	
    /**
     * Like the DList constructor, with support-role creation made optional for lines that are only
     * being tried out.
     */
    public TextLine(DList text_objects, boolean bCreateSupportRoles) { // will be sorted in reading order

		if (text_objects.size() > 0) {
			ITextObject first_support_to = (ITextObject) text_objects.at(0);
			m_qor = first_support_to.getQor();
		}
		DList sorted_tos = sortTextObjectsInLineReadingOrder(text_objects, m_qor);
		m_support_tos = new SupportSeq(sorted_tos, true);
		if (bCreateSupportRoles) {
			tellSupportTOsAboutTheirSupportRoles();
		}
		setBBoxAndPose();
		m_b_atomic = false;
	}
	
    /**
     * Uses the given direction code instead of reading it from the first object, so the sort and
     * pose follow the caller's choice.
     */
    public TextLine(DList text_objects, int qor) { // will be sorted in reading order

	        m_qor = qor;
		DList sorted_tos = sortTextObjectsInLineReadingOrder(text_objects, m_qor);
		m_support_tos = new SupportSeq(sorted_tos, true);
		tellSupportTOsAboutTheirSupportRoles();
		setBBoxAndPose();
		m_b_atomic = false;
	}

	
    /**
     * Converts to a DList first because the sorting and SupportSeq code work on jgl lists.
     */
    public TextLine(ArrayList<? extends ITextObject> text_objects) { // will be sorted in reading order
		
            DList text_objects_dl = Util.arrayListToDList(text_objects);

		if (text_objects.size() > 0) {
			ITextObject first_support_to = (ITextObject) text_objects.get(0);
			m_qor = first_support_to.getQor();
		}
		DList sorted_tos = sortTextObjectsInLineReadingOrder(text_objects_dl, m_qor);
		m_support_tos = new SupportSeq(sorted_tos, true);
		tellSupportTOsAboutTheirSupportRoles();
		setBBoxAndPose();
		m_b_atomic = false;
	}
	
    /**
     * Explicit-direction version of the ArrayList constructor; the qor is assigned before sorting
     * so the comparator uses it.
     */
    public TextLine(ArrayList<ITextObject> text_objects, int qor) { // will be sorted in reading order
		
        DList text_objects_dl = Util.arrayListToDList(text_objects);

	        m_qor = qor;
		DList sorted_tos = sortTextObjectsInLineReadingOrder(text_objects_dl, m_qor);
		m_support_tos = new SupportSeq(sorted_tos, true);
		tellSupportTOsAboutTheirSupportRoles();
		setBBoxAndPose();
		m_b_atomic = false;
	}

    /**
     * Creates an empty line with no box or pose; these appear only when objects are added through
     * a mutator that calls setBBoxAndPose.
     */
    public TextLine(int qor) {
		
		m_qor = qor;
		m_support_tos = new SupportSeq(true);
		m_b_atomic = false;
	}

    /**
     * Empty line that defaults to horizontal text flow.
     */
    public TextLine() {
		
		m_qor = Geometry.HORIZONTAL;
		m_support_tos = new SupportSeq(true);
		m_b_atomic = false;
	}

    /**
     * Filled only by the constructor taking line segment tokens; lines built from text objects
     * leave both null, and assignConnectedFigure2sToTextLines reads them.
     */
    public List<LSegmentToken> m_upper_line_lsts;
    public List<LSegmentToken> m_lower_line_lsts;
	
    /**
     * @param upper_line_lsts
     * @param lower_line_lsts
     * 
     * construct a TextLine object from the two sides: upper_line_lsts and lower_line_lsts representing the upper baseline and lower baseline of a sequence of characters.
     */
    public TextLine(List<LSegmentToken> upper_line_lsts, List<LSegmentToken> lower_line_lsts) {
		
		// Sentinel extremes that the first segment of either list replaces.
		float x_min = 1000000.0f;
		float x_max = -1000000.0f;
		float y_min = 1000000.0f;
		float y_max = -1000000.0f;
		double or_sum = 0.0;
		
		m_upper_line_lsts = upper_line_lsts;
		m_lower_line_lsts = lower_line_lsts;
		
		int i;
		
		// Upper segments set the top edge; each segment spans its centre x plus and minus half its
		// pose length.
		for (i = 0; i < upper_line_lsts.size(); i++) {
			LSegmentToken lst = upper_line_lsts.get(i);
			y_min = Fmath.min(y_min, lst.getYLoc());
			x_min = Fmath.min(x_min, lst.getXLoc() - (lst.getPoseLength() / 2.0f));
			x_max = Fmath.max(x_max, lst.getXLoc() + (lst.getPoseLength() / 2.0f));
			or_sum += lst.getPoseOr();
		}
		
		// Lower segments set the bottom edge and also widen the horizontal span.
		for (i = 0; i < lower_line_lsts.size(); i++) {
			LSegmentToken lst = lower_line_lsts.get(i);
			y_max = Fmath.max(y_max, lst.getYLoc());
			x_min = Fmath.min(x_min, lst.getXLoc() - (lst.getPoseLength() / 2.0f));
			x_max = Fmath.max(x_max, lst.getXLoc() + (lst.getPoseLength() / 2.0f));
			or_sum += lst.getPoseOr();
		}
		
		// Orientation is the plain mean over all segments of both lists; with both lists empty
		// this is 0/0 and the extents stay at the sentinels.
		int line_count = upper_line_lsts.size() + lower_line_lsts.size();
		double or = (or_sum / line_count);
		float y_mid = (y_min + y_max) / 2.0f;
		float x_mid = (x_min + x_max) / 2.0f; 
		float length = x_max - x_min;
		float width = y_max - y_min;
		// Example: upper segment at y 100 and lower at y 130, spanning x 50 to 350, give centre
		// (200, 115), length 300, width 30 and aspect ratio 0.1.
		float aspect_ratio = width / length; 
		
		// The box is derived from the pose rather than from the raw extremes, so both stay
		// consistent.
		m_pose = new Pose(x_mid, y_mid, or, length, aspect_ratio);
		m_bbox = new BoundingBox(m_pose);
	}

    /**
     * @param tos
     * @param char_spacing_threshold [as an absolute distance]
     * @return TextLine
     * form a TextLine in which TextObjects that are sufficiently close together in x are merged in to one TextObject
     */
    public static TextLine constructTextLineFromTextObjectsThatMightBeChars(ArrayList<TextObject> tos, double char_spacing_threshold) {
		
		ArrayList<TextObject> final_to_list;
		final_to_list = new ArrayList<TextObject>();
		// Keeps the input in a static field; an empty list yields null rather than an empty line.
		m_tos_al = tos;
		if (tos.size() == 0) {
			return null;
		}
		// Sorts the caller's list in place with the shared reading-order comparator, in whatever
		// orientation another method last set on it.
		Collections.sort(tos, TokenGeometry.m_reading_order_comparator);
		
		Iterator<TextObject> to_iterator = tos.iterator();
		
		TextObject to;
		// Walks left to right, growing a run of objects whose text is concatenated with no
		// separator.
		TextObject leftmost_to = to_iterator.next();
		TextObject last_to = leftmost_to;
		String to_string = leftmost_to.getText();
		ArrayList<TextObject> accumulated_to_list = new ArrayList<TextObject>();
		accumulated_to_list.add(leftmost_to); 
		
		// A single input object goes straight to the result unchanged.
		if (!to_iterator.hasNext()) {
			final_to_list.add(leftmost_to);
		}
		while (to_iterator.hasNext()) {
			to = to_iterator.next();
			// The gap is the next object's left edge minus the previous object's right edge;
			// overlaps give negative gaps and always merge. Example: right edge 120, next left
			// edge 123, threshold 5, gap 3, merged.
			if ((to.getUL_X() - last_to.getLR_X()) < char_spacing_threshold) {
				to_string += to.getText();
				accumulated_to_list.add(to);
				last_to = to;
				// At the last object the merged run is flushed as one new object over the union of
				// the run's boxes.
				if (to_iterator.hasNext()) {
					continue;
				} else {
					BoundingBox new_to_bbox = BoundingBox.unionObjectsBoundingBoxes(accumulated_to_list);
					TextObject new_to = new TextObject(to_string, new_to_bbox);
					final_to_list.add(new_to);
					break;
				}
			} else {
				// A wide gap closes the current run as one merged object and starts a new run at
				// this object.
				BoundingBox new_to_bbox = BoundingBox.unionObjectsBoundingBoxes(accumulated_to_list);
				TextObject new_to = new TextObject(to_string, new_to_bbox);
				final_to_list.add(new_to);
				if (to_iterator.hasNext()) {
					leftmost_to = to;
					last_to = leftmost_to;
					to_string = leftmost_to.getText();
					accumulated_to_list = new ArrayList<TextObject>();
					accumulated_to_list.add(leftmost_to);
					continue;
				} else {
					// When the object after a wide gap is the last one, it is added as it stands
					// rather than wrapped in a new object.
					final_to_list.add(to);
					break;
				}
			}
                }

		// The line constructor sorts the merged objects again and creates their support roles; the
		// result is also kept in m_tl.
		TextLine tl = new TextLine(final_to_list);
		m_tl = tl;
		return tl;
        }
    public static TextLine m_tl;
    public static ArrayList<TextObject> m_tos_al;
	
    @Override
    public float getCharHeight() {
		    // Character height is the box extent across the text flow: height for horizontal
		    // lines, width for vertical ones, and height for any other code.
		    float line_height;
		    if (m_qor == Geometry.HORIZONTAL) {
			    line_height = m_bbox.getLR_Y() - m_bbox.getUL_Y();
		    }
		    else if (m_qor == Geometry.VERTICAL) {
			    line_height =  m_bbox.getLR_X() - m_bbox.getUL_X();
		    }
		    else {
			    line_height = m_bbox.getLR_Y() - m_bbox.getUL_Y();
		    }
		
		    return line_height;
	    }

    /**
     * Sorts a copy horizontally whatever m_qor is, then rebuilds the sequence from that copy
     * without creating new support roles.
     */
    public void reSortSupportTextObjects() {
		
        DList to_list = getTextObjectsDL();
		sortTextObjectsInLineReadingOrder(to_list, Geometry.HORIZONTAL);
		m_support_tos = new SupportSeq(to_list, true);
	}


// side-effects incoming DList
	
    public static DList sortTextObjectsInLineReadingOrder(DList to_list, int qor) {// assumes one in
			// linear order
        DList text_objects = (DList) to_list.clone();
		// Empty input returns a fresh empty list; the clone made above it is not used in that
		// case.
		if (to_list.size() == 0) {
			return new DList();
		}
      // Records the pre-sort order in the static m_bosf.
      m_bosf = (DList) to_list.clone();

	    // Sets a global reading-order flag in TokenGeometry that stays set for later comparisons
	    // elsewhere.
	    TokenGeometry.setTopToBottomDominatedReadingOrder(true);

		// Sorting happens on the caller's list; the clone returned below has the same order but is
		// a separate list.
		sortTextObjectsInLineReadingOrderInPlace(to_list, qor);

	    text_objects = (DList) to_list.clone();
		
		return  text_objects;
	}

    
// side-effects incoming list


 public static void sortTextObjectsInLineReadingOrderInPlace(DList to_list, int qor) {// assumes
			// one
			// in
			// linear
			// order
		if (to_list.size() == 0) {
			return;
		}
       // Overwrites m_bosf with the pre-sort order, so after the two-step sort it holds the
       // unsorted input once more.
       m_bosf = (DList) to_list.clone();

		// Maps the direction code to comparator orientation 0 or 3; any other code leaves the
		// orientation as the last caller set it.
		if (qor == Geometry.HORIZONTAL) {
			TokenGeometry.m_reading_order_comparator.setOrientation(0);
		} else if (qor == Geometry.VERTICAL) {
			TokenGeometry.m_reading_order_comparator.setOrientation(3);
		}
		// Copies into an ArrayList so Collections.sort can be used, then clears and refills the
		// same DList so that holders of this list object see the new order.
		ArrayList<? extends ITextObject> to_list_al = Util.dListToArrayList(to_list);
		
		TokenGeometry.setTopToBottomDominatedReadingOrder(true);

		Collections.sort(to_list_al, TokenGeometry.m_reading_order_comparator);
		to_list.clear();
		int n_tos = to_list_al.size();
		for (int i = 0; i < n_tos; i++) {
			to_list.add(to_list_al.get(i));
		}
		return;
	}
	
 
    public static void sortTextObjectsInLineReadingOrderInPlace(ArrayList<? extends ITextObject> to_list,
			int qor) {// assumes one in
			// linear order
        if (to_list.size() == 0) {
			return;
		}
		
		// ArrayList version sorts the list directly and does not touch m_bosf.
		if (qor == Geometry.HORIZONTAL) {
			TokenGeometry.m_reading_order_comparator.setOrientation(0);
		} else if (qor == Geometry.VERTICAL) {
			TokenGeometry.m_reading_order_comparator.setOrientation(3);
		}
		
		TokenGeometry.setTopToBottomDominatedReadingOrder(true);

		Collections.sort(to_list, TokenGeometry.m_reading_order_comparator);
		return;
	}
	
// returns a copy of the DList of support text objects
    @Override
	public DList getTextObjectsDL() {
		// Returns null only when the sequence was never set; otherwise a clone, so callers can
		// reorder or edit the result without changing this line.
		if (m_support_tos == null) {
			return null;
		} else {
			return (DList) m_support_tos.getSupportObjects().clone();
                }
            }

	/**
	 * This getter and the next two all delegate to getTextObjectsDL, so each returns a fresh
	 * clone.
	 */
	@Override
	public DList getSupportTOs() {
		return getTextObjectsDL();
	}

	@Override
	public DList getTOs() {
		return getTextObjectsDL();
	}
	
	@Override
	public DList getDirectSupportObjects() {
		return getTextObjectsDL(); 
	}

    /**
     * Takes the list in the order given, without sorting, creates support roles for every object
     * and recomputes the box and pose.
     */
    public void setSupportTextObjects(DList new_support_tos) {
		
		m_support_tos = new SupportSeq(new_support_tos, true);
		tellSupportTOsAboutTheirSupportRoles();
		setBBoxAndPose();
	}
	
    /**
     * Swaps in a sequence as given, without roles and without recomputing the box or pose.
     */
    public void setSupportTOsSupportSeq(SupportSeq support_seq) {
		
		m_support_tos = support_seq;
	}
	
    public SupportSeq getSupportTOsSupportSeq() {
		return m_support_tos;
	}

    @Override
    public boolean addSupportTO(ITextObject ito) {
		
		// The duplicate check runs on a copy; a duplicate returns false and leaves the line
		// untouched.
		if (getSupportTOs().contains(ito)) {
			return false;
		}
		
		SupportSeq support_seq = getSupportTOsSupportSeq();
		support_seq.add(ito);
		// Sorts the sequence's own list in place, so the new object lands at its reading-order
		// position.
		sortTextObjectsInLineReadingOrderInPlace(support_seq.getSupportObjects(), m_qor);
		
		// Creating the role links the object back to this line; the box is recomputed after that.
		new TextFieldSupportRole(ito, this);
		
		setBBoxAndPose();
		return true;
	}
	
    /**
     * Same as addSupportTO but leaves the object's roles unchanged.
     */
    public boolean addSupportTODontCreateRole(ITextObject ito) {
		
// convenience method to test things without the introduction of the additional
// support role
		if (getSupportTOs().contains(ito)) {
			return false;
		}
		
		SupportSeq support_seq = getSupportTOsSupportSeq();
		support_seq.add(ito);
		sortTextObjectsInLineReadingOrderInPlace(support_seq.getSupportObjects(), m_qor);
		
		setBBoxAndPose();
		return true;
	}
	
// expects a DList containing ITextObject objects
    @Override
	public void addSupportTOs(DList tos) {
		
		Enumeration it = tos.elements();
		
		SupportSeq support_seq = getSupportTOsSupportSeq();
		while (it.hasMoreElements()) {
			
			ITextObject ito = (ITextObject) it.nextElement();
			// Membership is checked against the growing sequence, so duplicates inside the
			// incoming list are also added only once.
			if (!support_seq.contains(ito)) {
				support_seq.add(ito);
				new TextFieldSupportRole(ito, this);
			}
		}
		
		// One sort and one box recompute after all additions, instead of one per object.
		sortTextObjectsInLineReadingOrderInPlace(support_seq.getSupportObjects(), m_qor);
		setBBoxAndPose();
	}
	
// expects an ArrayList containing ITextObject objects
    @Override
	public <T extends ITextObject> void addSupportTOs(ArrayList<T> tos) {
		
	    Iterator<T> iterator = tos.iterator();
		
		SupportSeq support_seq = getSupportTOsSupportSeq();
		while (iterator.hasNext()) {
			
			ITextObject ito = iterator.next();
			// Same duplicate rule as the DList overload, with roles created only for newly added
			// objects.
			if (!support_seq.contains(ito)) {
				support_seq.add(ito);
				new TextFieldSupportRole(ito, this);
			}
		}
		
		sortTextObjectsInLineReadingOrderInPlace(support_seq.getSupportObjects(), m_qor);
		setBBoxAndPose();
	}

// expects a DList containing ITextObject objects
	
    public void addSupportTOsDontCreateRoles(DList tos) {
		
		Enumeration it = tos.elements();
		
		SupportSeq support_seq = getSupportTOsSupportSeq();
		while (it.hasMoreElements()) {
			
			ITextObject ito = (ITextObject) it.nextElement();
			// Adds without roles; the sort and box update still follow.
			if (!support_seq.contains(ito)) {
				support_seq.add(ito);
			}
		}
		
		sortTextObjectsInLineReadingOrderInPlace(support_seq.getSupportObjects(), m_qor);
		setBBoxAndPose();
	}	

    @Override

	public void removeSupportTO(ITextObject ito) {
		
		// Removal keeps the remaining order, so no re-sort is needed; the object is told it no
		// longer supports this line even if it was not in the sequence.
		SupportSeq support_seq = getSupportTOsSupportSeq();
		support_seq.remove(ito);
		ito.iTextObjectYouNoLongerSupportThisITextField(this);
		setBBoxAndPose();
	}
	
// expects a DList (possibly one obtain from getSupportAtoms()) containing ITextObject objects
    @Override

	public void removeSupportTOs(DList list) {
		
		Enumeration it = list.elements();
		
		// Each listed object is removed and notified, then the box is recomputed once.
		SupportSeq support_seq = getSupportTOsSupportSeq();
		while (it.hasMoreElements()) {
			ITextObject ito = (ITextObject) it.nextElement();
			support_seq.remove(ito);
			ito.iTextObjectYouNoLongerSupportThisITextField(this);
		}
		setBBoxAndPose();
	}
    @Override
	public void removeSupportTOs(ArrayList<ITextObject> support_tos) {
		
	    Iterator<ITextObject> iterator = support_tos.iterator();
		
		// ArrayList form of the batch removal with the same notify-then-recompute order.
		SupportSeq support_seq = getSupportTOsSupportSeq();
		while (iterator.hasNext()) {
			ITextObject ito = iterator.next();
			support_seq.remove(ito);
			ito.iTextObjectYouNoLongerSupportThisITextField(this);
		}
		setBBoxAndPose();
	}
 
    public boolean containsITextObject(ITextObject ito) {
		SupportSeq support_seq = getSupportTOsSupportSeq();
		return support_seq.contains(ito);
	}

    @Override
    public void addSupportAtomDealWithSupportRole(RufObject new_supporting_object) {
		// intentionally does nothing
    }

// this is an inefficient means of obtaining a DList of ITextObjects
// rather than one of TextLines
// the DLists returned by getSupportTOs can often be concatenated so this method should be used
// sparingly
	
    public static DList gatherTextObjectsFromTextLines(DList text_lines) {
		// Each line contributes a clone of its objects, accumulated with Util.append; every
		// element must be a TextLine or the cast fails.
		DList tos = new DList();
		DList this_tl_tos;
		TextLine tl;
		
		Enumeration iterator = text_lines.elements();
		while (iterator.hasMoreElements()) {
			tl = (TextLine) iterator.nextElement();
			this_tl_tos = tl.getSupportTOs();
			tos = Util.append(this_tl_tos, tos);
		}
		
		return tos;
	}
	
// extracts the leftmost text object in each text line

    public static ArrayList<TextObject> collectTextLinesLeftmostTextObjects(ArrayList<TextLine> text_lines) {
		
	   ArrayList<TextObject> tos = new ArrayList<TextObject>();
	    DList this_tl_tos;
		TextLine tl;
		
		Iterator<TextLine> iterator = text_lines.iterator();
		while (iterator.hasNext()) {
			// Takes element 0 of each line's sequence, which is the first in reading order because
			// the mutators keep it sorted; each element must be a TextObject.
			tl = iterator.next();
			this_tl_tos = tl.getSupportTOs();
			TextObject to = (TextObject) this_tl_tos.at(0);
			tos.add(to);
		}
		
		return tos;
	}
	
    /**
     * @param left_seed_tos
     * @param stopping_tos
     * @param fragmented_to_to_left_fragment_hm
     * @return list of text lines considering all possible combinations of breaks when connected component tokens may have been shattered due to noise
     */
    public static ArrayList<TextLine> formTextLinesWithCombinationsOfBreaks(ArrayList<TextObject> left_seed_tos, ArrayList<TextObject> stopping_tos, HashMap<TextObject, TextObject> fragmented_to_to_left_fragment_hm) {
		
		ArrayList<TextLine> this_seed_tls;
		ArrayList<TextLine> tl_list = new ArrayList<TextLine>();
		Iterator<TextObject> iterator = left_seed_tos.iterator();
		
		// Results of every seed are concatenated, so a seed whose chain crosses several break
		// points contributes several lines.
		while (iterator.hasNext()) {
			TextObject left_seed_to = iterator.next();
			this_seed_tls = formTextLinesWithCombinationsOfBreaks(left_seed_to, stopping_tos, fragmented_to_to_left_fragment_hm);
			tl_list.addAll(this_seed_tls);
		}
		
		return tl_list;
	}
	
    /**
     * @param left_seed_to
     * @param stopping_tos
     * @param fragmented_to_to_left_fragment_hm
     * @return
     * follows rightward links from the seed and forms an additional text line whenever the next
     * object is a stopping object or has an associated left fragment
     * in the fragmented_to_to_left_fragment_hm
     */
    public static ArrayList<TextLine> formTextLinesWithCombinationsOfBreaks(TextObject left_seed_to,
                                                                            ArrayList<TextObject> stopping_tos, HashMap<TextObject, TextObject> fragmented_to_to_left_fragment_hm) {

		ArrayList<TextObject> growing_line_to_list = new ArrayList<TextObject>();
		ArrayList<TextObject> this_tl_to_list;
		ArrayList<TextLine> tl_list = new ArrayList<TextLine>();
		TextLine tl;
		TextObject left_fragment_to;
		
		growing_line_to_list.add(left_seed_to);
		TextObject next_right_to = left_seed_to;
		TextObject this_to;
		
		// Follows the nearest rightward linked neighbour each step; each step moves to a strictly
		// larger x, so the walk ends on a finite set.
		while (true) {
			this_to = next_right_to;
			// The linked neighbour must be a TextObject for this cast.
			next_right_to = (TextObject) findNextRightwardLinkedRCO(this_to);
			if (next_right_to == null) {
				break;
			} else if (stopping_tos.contains(next_right_to)) {
				this_tl_to_list = (ArrayList<TextObject>) growing_line_to_list.clone();
				tl = new TextLine(this_tl_to_list);
                                tl_list.add(tl);
			} else if (fragmented_to_to_left_fragment_hm.containsKey(next_right_to)) {
				left_fragment_to = fragmented_to_to_left_fragment_hm.get(next_right_to);
				this_tl_to_list = (ArrayList<TextObject>) growing_line_to_list.clone(); 
				this_tl_to_list.add(left_fragment_to);
				tl = new TextLine(this_tl_to_list);
				tl_list.add(tl);
			}

			growing_line_to_list.add(next_right_to);
		} // end loop
			
		// The full traced chain is always the last candidate.
		tl = new TextLine(growing_line_to_list);
		tl_list.add(tl);

		return tl_list;
	}
	
	
/**
 * @param leftmost_rco
 * @param stop_ito_list
 * @return
 */
    public static ArrayList traceAccumulateRCOsLinkedRightward(RufConcreteObject leftmost_rco,
                                                               ArrayList<ITextObject> stop_ito_list) {

		// Unlike the break-combination walk, this one ends at the first stop object and leaves it
		// out.
		ArrayList<RufConcreteObject> line_rco_list = new ArrayList<RufConcreteObject>();
		line_rco_list.add(leftmost_rco);
		RufConcreteObject next_right_rco = leftmost_rco;
	   RufConcreteObject this_rco;
		
		while (true) {
			this_rco = next_right_rco;
			next_right_rco = findNextRightwardLinkedRCO(this_rco);
			if (next_right_rco == null) {
				break;
			}
			if (stop_ito_list.contains(next_right_rco)) {
				break;
			} 
			line_rco_list.add(next_right_rco);
		}
		
		return line_rco_list;
	}
	
    /**
     * @param rco
     * @return nearest RCO to the right near enough to the same height as the RCO and that is linked by a vrsl link 
     * return null if there are no such objects
     */
    public static RufConcreteObject findNextRightwardLinkedRCO(RufConcreteObject rco) {
		
		float vrs_dist;
		float link_dist;
		
		RufConcreteObject nearest_rightward_rco = null;
		// Best distance starts at 100000, so any candidate passing the gates replaces it.
		float best_dist = (float) 10.0e4;
		float interword_dist_char_height_threshold_ratio;
		float this_char_height;
		
		// Reads the class-wide ratio, so setDefaultCharHeightInterwordDistThresholdRatio changes
		// this search too.
		interword_dist_char_height_threshold_ratio = DEFAULT_CHAR_HEIGHT_INTERWORD_DIST_THRESHOLD_RATIO;
		
		OrderedSet vrs_links = rco.getRelationsOfType("VoronoiRidgeSegmentLink");
	    // An object with no ridge links has no rightward neighbour.
	    if (vrs_links == null) {
	        return null;
            }
			
			Enumeration vrs_iterator = vrs_links.elements();
			while (vrs_iterator.hasMoreElements()) {
				VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink) vrs_iterator.nextElement();
				RufConcreteObject other_rco = (RufConcreteObject) vrsl.getLinkedToToken(rco);
				
// the linked object has to lie to the right
				
			    if (other_rco.getXf() <= rco.getXf()) {
                                    continue;
                                }
				
// the two objects have to overlap horizontally by at least half
				
                                float overlap_proportion =
				BoundingBox.figureHorizOverlapProportion(rco.getBoundingBox(),
				    other_rco.getBoundingBox());
				if (overlap_proportion < 0.5) {
                                    continue;
                                }
				
// the interword distance threshold is based on character height (the taller of the two supports)

				this_char_height = Fmath.max(rco.getBoundingBox().getHeight(), other_rco
				    .getBoundingBox().getHeight());	                        

// the link distance gates the candidate, the token distance ranks it
				
				vrs_dist = TokenGeometry.tokenDistanceToToken(rco, other_rco);		

				link_dist = vrsl.getDistance();
				// Example: heights 20 and 24 with ratio 3 give a limit of 72, so a link of length
				// 80 is dropped.
				if (link_dist > (this_char_height * interword_dist_char_height_threshold_ratio)) {
					continue;
				}
			
				// Among links that pass, the smallest token-to-token distance wins.
				if (vrs_dist < best_dist) {
					best_dist = vrs_dist;
					nearest_rightward_rco = other_rco;
				}
	
			}
			
		return nearest_rightward_rco;
	}

    /**
     * @param text_line_list
     * @param old_to
     * @param new_to
     * replaces old_to with new_to in each text line of the list
     */
    public static void replaceFirstTextObjectInTextLines(ArrayList<TextLine> text_line_list, TextObject old_to, TextObject new_to) {

		TextLine tl;
                Iterator<TextLine> tl_iterator = text_line_list.iterator();
                while (tl_iterator.hasNext()) {
                    // Each line's replaceFirstTextObject checks and swaps the tail of its
                    // sequence.
                    tl = tl_iterator.next();
                    tl.replaceFirstTextObject(old_to, new_to);
		}
		
	}

    public void replaceFirstTextObject(TextObject old_tail_to, TextObject new_tail_to) {
		
	    TextObject current_tail = (TextObject) m_support_tos.getTail();
		// If the tail is not the expected object, the mismatch is logged and the line is left
		// unchanged.
		if (current_tail != old_tail_to) {
			DebugOutput
				.println("problem in TextLine.replaceFirstTextObject " + toString() + " current_tail " + current_tail.toString() + " !=  supposed old_to " + old_tail_to.toString());
			return;
		}
		// The new tail is appended without re-sorting, and the support role moves from the old
		// object to the new one.
		m_support_tos.removeTail();
		m_support_tos.addTail(new_tail_to);
		old_tail_to.removeSupportRoleForObject("TextFieldSupportRole", this);
		new TextFieldSupportRole(new_tail_to, this);
	
		setBBoxAndPose();
	}

    public static float simpleScoreTwoTextLineSameColumnAffinity(TextLine tl1, TextLine tl2) {
		
                float h1 = tl1.getCharHeight();
                float h2 = tl2.getCharHeight();
		float dist;
		// The gap is the smaller of top-of-one minus bottom-of-other in either order, across the
		// flow axis chosen by tl1's direction alone.
		if (tl1.getQor() == Geometry.HORIZONTAL) {
			dist = Fmath.min(Fmath.abs(tl1.getBoundingBox().getUL_Y()
				- tl2.getBoundingBox().getLR_Y()), Fmath.abs(tl2.getBoundingBox()
				.getUL_Y()
				- tl1.getBoundingBox().getLR_Y()));
		} else {
			dist = Fmath.min(Fmath.abs(tl1.getBoundingBox().getUL_X()
				- tl2.getBoundingBox().getLR_X()), Fmath.abs(tl2.getBoundingBox()
				.getUL_X()
				- tl1.getBoundingBox().getLR_X()));
		}
		float ave_height = (h1 + h2) / 2.0f;
		float height_similarity_cost = 0.5f * (Fmath.abs(h1 - h2) / ave_height);
		// Lower cost means better affinity. Example: heights 20 and 24, average 22, height cost
		// 0.5*4/22 = 0.09; a gap of 10 is under 22 and costs 0; a gap of 44 adds 4*22/22 = 4.
		float dist_cost = 4.0f * (Fmath.max(0.0f, dist - ave_height) / ave_height);
		float total_cost = height_similarity_cost + dist_cost;
		
		return total_cost;
	}

    
	
   public static ITextField[] putTwoTextLinesInReadingOrder(ITextField tl1, ITextField tl2, int qor) {

	    ITextField[] ret = new ITextField[2];
		
		// Sets the orientation on the shared comparator, so later users of it inherit this
		// setting.
		if (qor == Geometry.HORIZONTAL) {
			TokenGeometry.m_reading_order_comparator.setOrientation(0);
		} else if (qor == Geometry.VERTICAL) {
			TokenGeometry.m_reading_order_comparator.setOrientation(3);
		}
		
		// True from the comparator means tl1 comes first in reading order.
		if (TokenGeometry.m_reading_order_comparator.execute(tl1, tl2)) {
			ret[0] = tl1;
			ret[1] = tl2;
		} else {
			ret[0] = tl2;
			ret[1] = tl1;
		}
		return ret;
	}
    
    
// qor is a quanta of rotation code that indicates the direction of the text lines
// (horizontal or vertical)

    public static DList findHorizontalTextLinesInImage(Bitmap bitmap, int font_height_estimate) {
		// Shorthand for horizontal text flow.
		return findHorizontalOrVerticalTextLinesInImage(bitmap, Geometry.HORIZONTAL,
			font_height_estimate);
	}
	
    public static DList findHorizontalOrVerticalTextLinesInImage(Bitmap bitmap, int qor, int font_height_estimate) {
		
		float bitmap_ul_x;
		float bitmap_ul_y;
		int shrink_factor;
		int smear_amount;
		Bitmap bm_shrunk_smeared;
		Bitmap bm_shrunk_smeared_thresholded;
		DList bosf;
		DList tosf;
		DList bos;
		DList vrss;
		DList links;
		DList directed_links;
		DList to_shrunken_lines;
		DList tls;
		
		int filter_min_width;
		int filter_min_height;
		
		int cc_max_height;
		int cc_max_width;
		
		bitmap_ul_x = bitmap.getX();
		bitmap_ul_y = bitmap.getY();
		
		DebugOutput.println("shrinking bitmap...");
		
		// Example: an estimate of 30 gives factor 3, so the image is shrunk to a third of its
		// size.
		shrink_factor = (int) (font_height_estimate / 10.0f);
		GrayImage2 bm_gi2 = new GrayImage2(bitmap.getWidth(), bitmap.getHeight(),
			bitmap.returnIntensityDataFromBitmapImage());
		// The shrunken bitmap sits at origin 0,0, so the carving step below adds the original
		// bitmap's corner back.
		Bitmap bm_shrunk = new Bitmap(bm_gi2.shrinkCopyImageRegion(shrink_factor, 0, 1.0), 0.0f, 0.0f);
		m_bm_shrunk = bm_shrunk;
		
		DebugOutput.println("smearing...");
		
		smear_amount = 5;
		
// smear along the text flow direction so that the characters of a line merge
		
		if (qor == Geometry.HORIZONTAL) {
			// Smearing along the flow direction merges the characters of a line into one
			// component; width limits apply along the flow and height limits across it, with the
			// axes swapped for vertical text.
			bm_shrunk_smeared = bm_shrunk.horizGrayWindowAverage(smear_amount);
			
			cc_max_height = 5 * font_height_estimate;
			cc_max_width = 600;
			
			// With smear 5 the minimum extent along the flow is 4 + 5 = 9.
			filter_min_width = (smear_amount - 1) + 5;
			filter_min_height = 7;
			
		} else {
			bm_shrunk_smeared = bm_shrunk.vertGrayWindowAverage(smear_amount);
			
			cc_max_height = 600;
			cc_max_width = 5 * font_height_estimate;
			
			filter_min_width = 7;
            filter_min_height = (smear_amount - 1) + 5;
        }
		
		// The smeared gray image has to be binary before connected components can be gathered from
		// it.
		bm_shrunk_smeared_thresholded = bm_shrunk_smeared.thresholdBitmap(240);
		m_shrunk_smeared = bm_shrunk_smeared_thresholded;
	    
		DebugOutput.println("gathering bos...");
		
		bos = BitmapObject.gatherConnectedComponentBitmapObjects(bm_shrunk_smeared_thresholded);


		// Drops components below the minimum size first, then those above the maximum.
		bosf = Geometry.thresholdPruneIBBoxObjectsByMaxSize(Geometry.thresholdPruneIBBoxObjectsByMinSize(bos, filter_min_width, filter_min_height),
		    cc_max_width, cc_max_height);
		
		
               m_bosf = bosf;
		
		tosf = TextObject.convertBitmapObjectsToTextObjects(bosf, qor);
		
               m_tosf = tosf;
		
		DebugOutput.println("figuring vrss...");
		
		DebugOutput.println("clearing...");
		
		// Clears each object's old links so links from an earlier run do not mix with the new
		// ones; the method name goes by string, so renaming it breaks this call without a compile
		// error.
		Util.updateListWithMethod(tosf, "clearVoronoiRidgeSegmentLinks", null, null);
		
		DebugOutput.println("dt...");
		// Ridge segments are computed between the midpoints of the object boxes, then folded into
		// link relations on each object.
		vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(tosf);
		
		DebugOutput.println("consolidating...");
		Util.updateListWithMethod(tosf, "consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks",
			null, null);
		DebugOutput.println("getting links...");
		links = RufObject.getRufObjectsRelationsOfTypeAsDList(tosf,
			"VoronoiRidgeSegmentLink");
		DebugOutput.println("figuring localized affinity...");
		Util.updateListWithMethod(links, "figureLocalizedAffinity", null, null);
		
		
		
		m_vrss = vrss;
		m_links = links;
		
		// Keeps only links that run along the flow direction, then removes duplicated links.
		directed_links = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links, qor, 0.5f);
              directed_links = VoronoiRidgeSegmentLink.removeDuplicatedVRSLinks(directed_links);
               m_directed_links = directed_links;
		
		DebugOutput.println("collecting linked TOs into text lines...");
		
		// Groups become TextLines, but a lone object stays a bare object in the result.
		to_shrunken_lines = collectLinkedITextObjectsIntoTextLines(tosf, directed_links, qor);
               m_to_shrunken_lines = to_shrunken_lines;
		
// now collect the image objects
		
		DebugOutput.println("carving image sections...");
		
		tls = new DList();
		DList line_tos;
		TextLine tl;
		TextObject shrunken_to;
		TextObject full_size_to;
		BoundingBox carve_bbox;
		BoundingBox this_carve_bbox;
		Enumeration it3;
		Bitmap carve_bitmap;
		
		it3 = to_shrunken_lines.elements();
		while (it3.hasMoreElements()) {
            Object object = it3.nextElement();
			// Each entry is either a text field holding several objects or a single TextObject.
			if (object instanceof PPDTextField) {
				PPDTextField ppdtf = (PPDTextField) object;
				line_tos = ppdtf.getTextObjectsDL();
			} else {
				if (object instanceof TextObject) {
					line_tos = new DList();
					line_tos.add(object);
				} else {
					line_tos = new DList();
				}
			}
			
// carve the regions as bitmaps, scaling the shrunken boxes back to full size

            Enumeration it4 = line_tos.elements();
			shrunken_to = (TextObject) it4.nextElement();
			carve_bbox = new BoundingBox(bitmap_ul_x + (shrunken_to.getBoundingBoxUpperLeftX() * shrink_factor), bitmap_ul_y
				+ (shrunken_to.getBoundingBoxUpperLeftY() * shrink_factor), bitmap_ul_x
				+ (shrunken_to.getBoundingBoxLowerRightX() * shrink_factor), bitmap_ul_y
				+ (shrunken_to.getBoundingBoxLowerRightY() * shrink_factor));
			while (it4.hasMoreElements()) {
				shrunken_to = (TextObject) it4.nextElement();
				this_carve_bbox = new BoundingBox(bitmap_ul_x
					+ (shrunken_to.getBoundingBoxUpperLeftX() * shrink_factor), bitmap_ul_y
					+ (shrunken_to.getBoundingBoxUpperLeftY() * shrink_factor), bitmap_ul_x
					+ (shrunken_to.getBoundingBoxLowerRightX() * shrink_factor), bitmap_ul_y
					+ (shrunken_to.getBoundingBoxLowerRightY() * shrink_factor));
                                Geometry.union(carve_bbox, carve_bbox, this_carve_bbox);
			}
			// Copies that region of the full-size bitmap and takes the first bitmap of the
			// returned list.
			carve_bitmap = (Bitmap) bitmap.copySimple(carve_bbox).at(0);
			
			full_size_to = new TextObject(carve_bitmap, qor);
			
			// Each returned line holds one object made from its carved full-size region, not the
			// shrunken per-component objects.
			tl = new TextLine(full_size_to, qor);
			tls.add(tl);
		}
		
		return tls;
	}
	
    /**
     * Shared default ratio, used by findNextRightwardLinkedRCO and by the collect overloads that
     * take no ratio.
     */
    public static float DEFAULT_CHAR_HEIGHT_INTERWORD_DIST_THRESHOLD_RATIO = 3.0f;

// set this if a non-default threshold ratio is wanted throughout
	
    public static void setDefaultCharHeightInterwordDistThresholdRatio(float val) {
		DEFAULT_CHAR_HEIGHT_INTERWORD_DIST_THRESHOLD_RATIO = val;
	}
	
    public static DList collectLinkedITextObjectsIntoTextLines(DList itos, DList valid_vrss_links,
			int qor) {
		return collectLinkedITextObjectsIntoTextLines(itos, valid_vrss_links, qor,
			DEFAULT_CHAR_HEIGHT_INTERWORD_DIST_THRESHOLD_RATIO);
	}
	
	
    public static DList collectLinkedITextObjectsIntoTextLines(DList itos, DList valid_vrss_links,
			int qor, float interword_dist_char_height_threshold_ratio) {
		
		DList tls;
		DList to_groups;
		TextLine text_line;
		
	    tls = new DList();
		
		to_groups = collectLinkedITextObjectsIntoGroupsOfTextObjectsResemblingTextLines(itos,
			valid_vrss_links, qor, interword_dist_char_height_threshold_ratio);
		
		Enumeration iterator = to_groups.elements();
		while (iterator.hasMoreElements()) {
			DList to_group = (DList) iterator.nextElement();
			
			// Single-member groups are added as the object itself, so the result mixes bare
			// objects with TextLines.
			if (to_group.size() == 1) {
				tls.add(to_group.at(0));
			} else {
				
				if (to_group.size() > 1) {
					text_line = new TextLine(to_group, qor);
					tls.add(text_line);
				}
			}
		}
		
		return tls;
	}
	
// returns a list of item groups (a DList of ITextObjects)
	
    public static DList collectLinkedITextObjectsIntoGroupsOfTextObjectsResemblingTextLines(DList itos,
			DList valid_vrss_links, int qor, float interword_dist_char_height_threshold_ratio) {
		
		Enumeration iterator;
		Enumeration vrs_iterator;
		ITextObject seed_ito;
		ITextObject stack_ito;
		ITextObject other_ito;
        VoronoiRidgeSegmentLink vrsl;
		Stack stack;
		DList collected_already;
		OrderedSet vrs_links;
		DList line_itos_list;
		DList this_line_itos;
		
		float estimated_char_height;
		float link_distance;
		float distance_threshold;
		
		iterator = itos.elements();
		stack = new Stack();
	    collected_already = new DList();
		line_itos_list = new DList();
		
		iterator = itos.elements();
		// Each object not yet reached seeds a new group, found by depth-first traversal over the
		// valid links.
		while (iterator.hasMoreElements()) {
			seed_ito = (ITextObject) iterator.nextElement();
			if (collected_already.contains(seed_ito)) {
				continue;
			}
			
			this_line_itos = new DList();
			this_line_itos.add(seed_ito);
			
			stack.push(seed_ito);
			
			while (!stack.isEmpty()) {
				
				stack_ito = (ITextObject) stack.pop();
				// Marking on pop stops later seeds from starting a group that already contains
				// them.
				collected_already.add(stack_ito);
				vrs_links = ((RufObject) stack_ito).getRelationsOfType("VoronoiRidgeSegmentLink");
				if (vrs_links != null) {
					
					vrs_iterator = vrs_links.elements();
					while (vrs_iterator.hasMoreElements()) {
						vrsl = (VoronoiRidgeSegmentLink) vrs_iterator.nextElement();
						// Links attached to an object but missing from the valid list are ignored.
						if (valid_vrss_links.contains(vrsl)) {
							
							// Character size is taken across the flow: box height for horizontal
							// text, width otherwise, the larger of the two ends.
							if (qor == Geometry.HORIZONTAL) {
								estimated_char_height = Fmath.max(((RufConcreteObject) vrsl
									.getRO1()).getBoundingBox().getHeight(),
									((RufConcreteObject) vrsl.getRO2()).getBoundingBox()
										.getHeight());
							} else {
								estimated_char_height = Fmath
									.max(((RufConcreteObject) vrsl.getRO1()).getBoundingBox()
										.getWidth(), ((RufConcreteObject) vrsl.getRO2())
										.getBoundingBox().getWidth());
							}
							link_distance = vrsl.getDistance();
							
							distance_threshold = estimated_char_height
								* interword_dist_char_height_threshold_ratio;
							// Strictly less. Example: heights 18 and 22 with ratio 3 give 66, so a
							// link of 60 joins and one of exactly 66 does not.
							if (link_distance < distance_threshold) {
								
								// Picks the far end of the link relative to the popped object.
								if (vrsl.getRO1() == stack_ito) {
									other_ito = (ITextObject) vrsl.getRO2();
								} else if (vrsl.getRO2() == stack_ito) {
									other_ito = (ITextObject) vrsl.getRO1();
								} else {
									other_ito = null;
								}
								
								// Checking against the current group stops objects from being
								// pushed twice; DList.contains is a linear scan, so long groups
								// cost quadratic time.
								if (!this_line_itos.contains(other_ito)) {
									this_line_itos.add(other_ito);
									stack.push(other_ito);
								}
							}
						}
					}
				}
			}
			
            line_itos_list.add(this_line_itos);
			
		}
		return line_itos_list;
	}

    public static ArrayList<ITextField> collectLinkedITextObjectsIntoTextLines(ArrayList<ITextObject> itos,
			ArrayList<VoronoiRidgeSegmentLink> valid_vrss_links, int qor) {
		return collectLinkedITextObjectsIntoTextLines(itos, valid_vrss_links, qor,
			DEFAULT_CHAR_HEIGHT_INTERWORD_DIST_THRESHOLD_RATIO);
	}
	
    public static ArrayList<ITextField> collectLinkedITextObjectsIntoTextLines(ArrayList<ITextObject> itos,
			ArrayList<VoronoiRidgeSegmentLink> valid_vrss_links, int qor,
			float interword_dist_char_height_threshold_ratio) {
		
	    ArrayList<ArrayList<ITextObject>> ito_groups;
		TextLine text_line;
		
	    ArrayList<ITextField> tls = new ArrayList<ITextField>();
		
		ito_groups = collectLinkedITextObjectsIntoGroupsOfTextObjectsResemblingTextLines(itos,
			valid_vrss_links, qor, interword_dist_char_height_threshold_ratio);
		
	    Iterator<ArrayList<ITextObject>> ito_group_iterator = ito_groups.iterator();
		while (ito_group_iterator.hasNext()) {
			ArrayList<ITextObject> ito_group = ito_group_iterator.next();
			
			if (ito_group.size() == 1) {
				// A lone object is returned cast to ITextField, so items here must implement both
				// interfaces.
				tls.add((ITextField) ito_group.get(0));
			} else {
				
				if (ito_group.size() > 1) {
					text_line = new TextLine(ito_group, qor);
					tls.add(text_line);
				}
			}
		}
		
		return tls;
	}
	
// returns a list of item groups (an ArrayList of ITextObjects)
	
    public static ArrayList<ArrayList<ITextObject>> collectLinkedITextObjectsIntoGroupsOfTextObjectsResemblingTextLines(
			ArrayList<ITextObject> itos, ArrayList<VoronoiRidgeSegmentLink> valid_vrss_links,
			int qor, float interword_dist_char_height_threshold_ratio) {
		
	    Iterator<ITextObject> ito_iterator;
		ito_iterator = itos.iterator();
		
		Enumeration vrs_iterator;
		ITextObject seed_ito;
		ITextObject stack_ito;
		ITextObject other_ito;
		
        VoronoiRidgeSegmentLink vrsl;
		Stack<ITextObject> stack;
	    HashSet<ITextObject> collected_already;
		OrderedSet vrs_links;
	    ArrayList<ArrayList<ITextObject>> line_itos_list;
	    ArrayList<ITextObject> this_line_itos;
		
		float estimated_char_height;
		float link_distance;
		float distance_threshold;
		
		stack = new Stack<ITextObject>();
		// Uses a HashSet for reached objects, so seed skipping takes constant time, unlike the
		// DList version.
		collected_already = new HashSet<ITextObject>();
		line_itos_list = new ArrayList<ArrayList<ITextObject>>();
		
		ito_iterator = itos.iterator();
		while (ito_iterator.hasNext()) {
			seed_ito = ito_iterator.next();
			if (collected_already.contains(seed_ito)) {
				continue;
			}
			
			this_line_itos = new ArrayList<ITextObject>();
			this_line_itos.add(seed_ito);
			
			stack.push(seed_ito);
			
			while (!stack.empty()) {
				
				stack_ito = stack.pop();
				collected_already.add(stack_ito);
				vrs_links = ((RufObject) stack_ito).getRelationsOfType("VoronoiRidgeSegmentLink");
				if (vrs_links != null) {
					
					vrs_iterator = vrs_links.elements();
					while (vrs_iterator.hasMoreElements()) {
						vrsl = (VoronoiRidgeSegmentLink) vrs_iterator.nextElement();
						if (valid_vrss_links.contains(vrsl)) {
							
							if (qor == Geometry.HORIZONTAL) {
								estimated_char_height = Fmath.max(((RufConcreteObject) vrsl
									.getRO1()).getBoundingBox().getHeight(),
									((RufConcreteObject) vrsl.getRO2()).getBoundingBox()
										.getHeight());
							} else {
								estimated_char_height = Fmath
									.max(((RufConcreteObject) vrsl.getRO1()).getBoundingBox()
										.getWidth(), ((RufConcreteObject) vrsl.getRO2())
										.getBoundingBox().getWidth());
							}
							link_distance = vrsl.getDistance();
							
							distance_threshold = estimated_char_height
								* interword_dist_char_height_threshold_ratio;
							if (link_distance < distance_threshold) {
								
								if (vrsl.getRO1() == stack_ito) {
									other_ito = (ITextObject) vrsl.getRO2();
								} else if (vrsl.getRO2() == stack_ito) {
									other_ito = (ITextObject) vrsl.getRO1();
								} else {
									other_ito = null;
								}
								
								if (!this_line_itos.contains(other_ito)) {
									this_line_itos.add(other_ito);
									stack.push(other_ito);
								}
							}
						}
					}
				}
			}
			
            line_itos_list.add(this_line_itos);
			
		}
		return line_itos_list;
	}
	
    public static ArrayList<ITextField> formGroupsFromSequencesOfTextObjects(ArrayList<? extends ITextObject> itos,
			int max_group_size) {
		
	    ArrayList<ITextField> subsequence_list = new ArrayList<ITextField>();
		// Sorts the caller's list in place horizontally before building runs.
		sortTextObjectsInLineReadingOrderInPlace(itos, Geometry.HORIZONTAL);
		
		// Builds a line for every contiguous run of two or more objects: 4 objects give 3 + 2 + 1
		// = 6 lines.
		for (int left_index = 0; left_index < (itos.size() - 1); left_index++) {
			for (int right_index = left_index + 1; (right_index < itos.size()); right_index++) {
				
				ArrayList<ITextObject> this_subsequence_to_list = new ArrayList<ITextObject>();
                                ITextObject ito;
				for (int ii = left_index; ii <= right_index; ii++) {
					ito = itos.get(ii);
					this_subsequence_to_list.add(ito);
				}
				TextLine this_tl = new TextLine(this_subsequence_to_list);
				subsequence_list.add(this_tl);
				
			}
		}
		
		return subsequence_list;
	}
	
    /**
     * Cluster-tree links; the parent is set through setParent or setParentCluster, and the
     * children are not assigned in this class.
     */
    ISimpleCluster m_child1 = null;
    ISimpleCluster m_child2 = null;
    ISimpleCluster m_parent_cluster = null;

    @Override
	public int getSupportSize() {
		return m_support_tos.size();
	}

    @Override
	public DList getSortedSupportAtoms() {
		return getLexigraphicallySortedSupportAtoms();
	}

    @Override
	public Enumeration elements() {
		return m_support_tos.elements();
	}
	
    @Override
	public ISimpleCluster getParent() {
		return m_parent_cluster;
	}

    @Override
	public ISimpleCluster getChild1() {
		return m_child1;
	}

    @Override
	public ISimpleCluster getChild2() {
		return m_child2;
	}

    @Override
	public boolean leafLevel_p() {
		// A text line is never a leaf, even though it holds atomic objects.
		return false;
	}

    public void setParentCluster(TextColumnCluster spc) {
		m_parent_cluster = spc;
	}
	
    @Override
	public void setParent(ISimpleCluster isc) {
		m_parent_cluster = isc;
	}

    @Override
	public void setTopLevelSupportedCluster(ISimpleCluster isc) {
		// intentionally does nothing
	}

    @Override
	public ISimpleCluster getTopLevelSupportedCluster() {
		return null;
	}
	
	// a text line is treated as maximally stable
    @Override
    public float getNodeStability() {
		    return  1000000.0f;
	    }

    /**
     * Null until clearSupportedHypotheses runs, so the add and remove methods below need that call
     * first.
     */
    public DList m_supported_hypotheses;
    
    public DList clearSupportedHypotheses() {
        m_supported_hypotheses = new DList();
	    return m_supported_hypotheses;
	}
	
    @Override
	public DList getSupportedHypotheses() {
		return m_supported_hypotheses;
	}
	
    @Override
	public void addSupportedHypothesis(ISimpleCluster ic) {
		m_supported_hypotheses.add(ic);
	}
	
    @Override
	public void removeSupportedHypothesis(ISimpleCluster ic) {
		m_supported_hypotheses.remove(ic);
	}

	
	
    public static TextLine mergeTextLines(TextLine tl_prev, TextLine tl) {
		
	    ITextObject ito1,ito2;
	    DList tos1 = tl.getTextObjectsDL();
	    // Both lists are clones, so neither input line is changed.
	    DList tos2 = tl_prev.getTextObjectsDL();
		
	    // tos3 is the same list as tos2, so every object added becomes part of what later objects
	    // of tl are tested against; of two overlapping objects in tl only the first is kept.
	    DList tos3 = tos2;
		
	    Enumeration it1 = tos1.elements();
	    Enumeration it2;
		while (it1.hasMoreElements()) {
			ito1 = (ITextObject) it1.nextElement();
			it2 = tos2.elements();
			boolean found = false;
			while (it2.hasMoreElements()) {
				ito2 = (ITextObject) it2.nextElement();
				// Any bounding-box intersection with an earlier object counts as a duplicate; all
				// objects of tl_prev are kept.
				if (BoundingBox.intersectBoundingBoxes((RufConcreteObject) ito1,
					(RufConcreteObject) ito2) != null) {
					found = true;
					break;
				}
			}
			// if ito1 doesn't intersect anything in the previous text line, add it
			if (!found) {
				tos3.add(ito1);
			}
		}
		
		//create a new horizontal text line from this combined DList of text objects
		TextLine tl_new = new TextLine();
		// The order from this sort is replaced by the reading-order sort inside addSupportTOs,
		// which also creates the support roles.
		Sorting.sort(tos3, new RufConcreteObject.HorizontalObjComparator());
		tl_new.addSupportTOs(tos3);
		return tl_new;
	}

    public boolean removeIPSODSupportObject(IPenStrokeOrDot ipsod) {

	    Object object;
	    TextObject to;
		
	    boolean evicerated_p;
	    boolean any_ipsod_removed_p;
	    DList tos_to_remove;
        
	    Enumeration to_iterator = m_support_tos.elements();
		
		any_ipsod_removed_p = false;
		tos_to_remove = new DList();
		while (to_iterator.hasMoreElements()) {
			
			object = to_iterator.nextElement();
			if (!(object instanceof TextObject)) {
				continue;
			}
			to = (TextObject) object;
		    // Only TextObjects whose atoms include the stroke are touched; other members are
		    // skipped but still count in the size comparison below.
		    if (to.getSupportAtoms().contains(ipsod)) {
				any_ipsod_removed_p = true;
				evicerated_p = to.removeIPSODSupportObject(ipsod);
				if (evicerated_p) {
					tos_to_remove.add(to);
				}
			}
		}
		
		if (any_ipsod_removed_p) {
			// True means every object would be emptied, and the sequence is left unchanged for the
			// caller to act on; otherwise the emptied objects are removed and false is returned.
			if (tos_to_remove.size() == m_support_tos.size()) {
				return true;
			} else {
				m_support_tos.removeSupportObjects(tos_to_remove);
				setBBoxAndPose();
			}
		}
		
		return false;
	}

/**
 * @param tls
 * @param tls_that_were_stripped
 * @return
 * strip the leading and trailing X marks that frequently occur in check boxes and check list items
 * The corresponding new stripped TLs are returned and the stripped TextLines are added to the tls_that_were_stripped
 * lists if passed
 */
    public static DList stripLeadingAndTrailingXs(DList tls, DList tls_that_were_stripped) {

		DList stripped_xs_tls = new DList();
	    Enumeration iterator = tls.elements();
		while (iterator.hasMoreElements()) {
			TextLine tl = (TextLine) iterator.nextElement();
			
			// Lines with nothing to strip return null and are left out of both result lists, so
			// only changed lines appear.
			TextLine stripped_tl = tl.stripLeadingAndTrailingXs(null);
			if (stripped_tl != null) {
				stripped_xs_tls.add(stripped_tl);
				if (tls_that_were_stripped != null) {
					tls_that_were_stripped.add(tl);
				}
			}
		}
		
		return stripped_xs_tls;
	}

/**
 * @param tls
 * @param tls_that_were_stripped
 * @param stripped_off_right_x_tos
 * @return
 * strip the leading and trailing X marks that frequently occur in check boxes and check list items
 * The corresponding new stripped TLs are returned and the stripped TextLines are added to the tls_that_were_stripped
 * lists if passed
 */
    public static ArrayList<TextLine> stripLeadingAndTrailingXs(ArrayList<TextLine> tls, 
								ArrayList<TextLine> tls_that_were_stripped,
								ArrayList<TextObject> stripped_off_right_x_tos) {
		ArrayList<TextLine> stripped_xs_tls = new ArrayList<TextLine>();

		TextObject[] stripped_off_right_x_to_passer = new TextObject[1];
		
	    Iterator<TextLine> iterator = tls.iterator();
		while (iterator.hasNext()) {
			TextLine tl = iterator.next();
			// Resetting the one-slot out array each time keeps a previous line's stripped object
			// from being reported again.
			stripped_off_right_x_to_passer[0] = null;
	
			TextLine stripped_tl = tl.stripLeadingAndTrailingXs(stripped_off_right_x_to_passer);
			if (stripped_tl != null) {
				stripped_xs_tls.add(stripped_tl);
				if (tls_that_were_stripped != null) {
					tls_that_were_stripped.add(tl);
				}
			    // Only a removed right-hand mark is reported; removing the left one sets nothing.
			    if (stripped_off_right_x_tos != null && stripped_off_right_x_to_passer[0] != null) {
				    TextObject stripped_right_x_to = stripped_off_right_x_to_passer[0];
				    stripped_off_right_x_tos.add(stripped_right_x_to);
			    }
		    }
		}

		return stripped_xs_tls;
	}

/**
 * @param stripped_right_x_to_passer
 * @return
 * strip the leading and trailing X marks that frequently occur in check boxes and check list items
 * The corresponding new stripped TL is returned
 */
    public TextLine stripLeadingAndTrailingXs(TextObject[] stripped_right_x_to_passer) {

	ITextObject first_ito, last_ito;
	String first_ito_text, last_ito_text;
	char first_ito_char, last_ito_char;
	boolean strip_first, strip_last;
		
	strip_first = false;
	strip_last = false;
	DList tos = getSupportTOs();
			
	first_ito =  (ITextObject) tos.at(0);
	first_ito_text = first_ito.getText();
	last_ito = (ITextObject) tos.at(tos.size()-1);
	last_ito_text = last_ito.getText();
	
	// Only a one-character object counts as a mark, and only when it is X, x, K or k.
	if (first_ito_text.length() == 1) {
	    first_ito_char = first_ito_text.charAt(0);
	    if ((first_ito_char == 'X') || (first_ito_char == 'x') || (first_ito_char == 'K') || (first_ito_char == 'k')) {
		strip_first = true;
	    }
	}
	
	if (last_ito_text.length() == 1) {
	    last_ito_char = last_ito_text.charAt(0);
	    if ((last_ito_char == 'X') || (last_ito_char == 'x') || (last_ito_char == 'K') || (last_ito_char == 'k')) {
		strip_last = true;
	    }
	}
	
	if (strip_first && strip_last) {
	    // A line of three or fewer objects marked at both ends returns null rather than a line of
	    // one object or none.
	    // Likewise, a two-object line marked at one end returns null further down.
	    if (tos.size() <= 3) return null;
	    
	    //drop the last item and then the first item to create a new text line
	    DList tos_copy = Util.firstn(tos.size()-1, tos);
	    // Example: [X, A, B, X] drops the last to give [X, A, B], then the first to give [A, B],
	    // and the trailing X is passed out.
	    tos_copy = Util.nthCdr(1, tos_copy);
	    
	    TextLine stripped_tl = new TextLine(tos_copy);
	    if (stripped_right_x_to_passer != null) {
		stripped_right_x_to_passer[0] = (TextObject) tos.at(tos.size()-1);
	    }
	    return stripped_tl;	
	} else if (strip_first) {
	    // A two-object line marked only at one end yields null, as a line of one object would
	    // remain.
	    if (tos.size() == 2) return null;
	    //nth cdr is 1 - first item gets removed
	    DList tos_copy = Util.nthCdr(1, tos);
	    TextLine stripped_tl = new TextLine(tos_copy);
	    return stripped_tl;	
	} else if (strip_last) {
	    if (tos.size() == 2) return null;
	    DList tos_copy = Util.firstn(tos.size()-1, tos);
	    TextLine stripped_tl = new TextLine(tos_copy);
	    if (stripped_right_x_to_passer != null) {
		stripped_right_x_to_passer[0] = (TextObject) tos.at(tos.size()-1);
	    }
	    return stripped_tl;
	} else {
	    return null;
	}
    }

    /**
     * below are attempts to form TextLines making use of upper and lower LSegmentTokens
     */
	
   public static double m_max_horiz_gap_inches = 0.5;
    /**
     * Static results of the extrema pipeline; later steps and the debug methods read them, so they
     * must be filled before those run.
     */
    public static ArrayList<Point>[] m_extrema;
    public static ArrayList<ArrayList<Point>> m_point_groups_upper, m_point_groups_lower;
    public static ArrayList<Point> m_upper_leftovers, m_lower_leftovers;
    public static ArrayList<LSegmentToken> m_upper_lsts, m_lower_lsts, m_outlier_or_lsts;
    public static ArrayList<LSegmentToken> m_leftover_upper_lsts, m_leftover_lower_lsts;
	
    public static ArrayList<ConnectedFigure2> m_ok_cf2s_filtered_al;
    public static Hashtable<TextLine, ArrayList<ConnectedFigure2>> m_tl_to_cf2s_hashtable;
    public static Hashtable<ConnectedFigure2, TextLine> m_cf2_to_tl_hashtable;
    public static ArrayList<TextLine> m_text_lines;
    public static DList m_additional_text_lines;
    public static ArrayList<ConnectedFigure2> m_dust_cf2s_filtered_al;
    public static ArrayList<ConnectedFigure2> m_textline_cf2s;
    
    public static ArrayList<ConnectedFigure2> m_outside_alignments_cf2s;
    public static ArrayList<ConnectedFigure2> m_within_alignments_fragment_cf2s;
    public static HashSet<ConnectedFigure2> m_too_big_cf2s;
    public static ArrayList<ConnectedFigure2> m_unassigned_cf2s;
    public static ArrayList<ConnectedFigure2> m_horiz_lines_cf2s_al;
    public static ArrayList<ConnectedFigure2> m_vert_lines_cf2s_al;
    public static ArrayList<ConnectedFigure2> m_bbblob_cf2s_al;
    
    /**
     * Figures smaller than 8 by 8 count as dust in the extrema pipeline; the setter changes this
     * for all later runs.
     */
    public static int m_min_cf2_width_for_initial_text_finding = 8;
    public static int m_min_cf2_height_for_initial_text_finding = 8;

    public static ArrayList<Point> m_six_point;
	
    public static void setMinCF2WidthAndHeightForInitialTextFinding(int min_width, int min_height) {
		m_min_cf2_width_for_initial_text_finding = min_width;
		m_min_cf2_height_for_initial_text_finding = min_height;
	}
	
// segment figures into lines from the alignment of their upper and lower extrema
    public static void formTextLinesByExtremaAlignment(Bitmap bitmap) {

		// Results are left only in the static fields, since this overload returns nothing.
		DList cf2s = ConnectedFigure2.readoutFiguresAsDList(bitmap,
	    ConnectedFigure2.m_default_connectivity);
		formTextLinesByExtremaAlignment(cf2s);
	}

// convenience method for converting an array of cf2s into a list
    public static DList formTextLinesByExtremaAlignment(ConnectedFigure2[] cf2array) {
			
			DList cf2list = new DList();
			for (ConnectedFigure2 cf2 : cf2array) {
					cf2list.add(cf2);
			}
			return cf2list;
	}
	
    public static void formTextLinesByExtremaAlignment(DList cf2s) {

		ArrayList[] extrema;
        ArrayList<Point> point_list_upper;
        ArrayList<Point> point_list_lower;
        ArrayList<ArrayList<Point>> point_groups_upper;
        ArrayList<ArrayList<Point>> point_groups_lower;
		DList ok_cf2s;
        ArrayList<LSegmentToken> upper_lsts;
        ArrayList<LSegmentToken> lower_lsts;
		DList[] cf2s_filtered;
		
		// Splits the figures by size: element [0] is the dust that fails the minimum and [1] the
		// figures kept.
		cf2s_filtered = BoundingBox.filterIBBoxesBySizeTolAND(cf2s, 0.0f,
			m_min_cf2_width_for_initial_text_finding, 0.0f,
			m_min_cf2_height_for_initial_text_finding);
		m_dust_cf2s_filtered_al = Util.dListToArrayList(cf2s_filtered[0]);

                ok_cf2s = cf2s_filtered[1];
		m_ok_cf2s_filtered_al = Util.dListToArrayList(ok_cf2s);
        
		// Element [0] holds the upper extrema points and [2] the lower ones.
		extrema = ConnectedFigure2.findUpperAndLowerExtremaPointsOfCF2s(ok_cf2s);

               m_extrema = extrema;

		 // The gap limit is fixed at 150 for both upper and lower fitting.
		 double max_horiz_gap = 10.0 * 15.0;
		
		// upper extrema
		point_list_upper = (ArrayList<Point>) extrema[0];
		point_groups_upper = fitLinesToPointsAsIfExtremaFromText(point_list_upper, max_horiz_gap);
		
// last group is the leftover points that couldn't be added to a line segment
		
	    m_upper_leftovers = point_groups_upper.get(point_groups_upper.size() - 1);
		point_groups_upper.remove(point_groups_upper.size() - 1);

               m_point_groups_upper = point_groups_upper;

		// Each fitted point group becomes one line segment token.
		upper_lsts = pointListsToLSegmentTokens(point_groups_upper);
		
		// lower extrema
		point_list_lower = (ArrayList<Point>) extrema[2];
		point_groups_lower = fitLinesToPointsAsIfExtremaFromText(point_list_lower, max_horiz_gap);
		
// last group is the leftover points that couldn't be added to a line segment
		
		m_lower_leftovers = point_groups_lower.get(point_groups_lower.size() - 1);
		point_groups_lower.remove(point_groups_lower.size() - 1);

                m_point_groups_lower = point_groups_lower;

		lower_lsts = pointListsToLSegmentTokens(point_groups_lower);

                // Outliers are removed from both lists in place before they are stored, so
                // m_upper_lsts and m_lower_lsts hold only segments near the median orientation.
                m_outlier_or_lsts = filterLSegmentTokensByOrientationUniformity(upper_lsts, lower_lsts);

                m_upper_lsts = upper_lsts;
                m_lower_lsts = lower_lsts;

	}
	
    public static void sortPointListByY(List point_list) {
		Collections.sort(point_list, Point.m_point_y_loc_comparator);
	}
	
    /**
     * @param point_list
     * @param max_horiz_gap
     * @return
     * 
     * fit lines as if generated by connected component extrema;
     * the last group holds the points that could not be fit
     */
    public static ArrayList<ArrayList<Point>> fitLinesToPointsAsIfExtremaFromText(List<Point> point_list, double max_horiz_gap) {
		
		ArrayList<ArrayList<Point>> all_point_groups;
		ArrayList point_list_clone;
		
	    ArrayList<Point> point_chunk;
		ArrayList<ArrayList> point_chunks;
        ArrayList point_group;
        ArrayList unfit_leftovers;
		
		int[] hist_peak_info;
		int[] hist_array;
		int local_pchunk_counter;
		int max_point_group_size;
        int min_point_group_size;
        int last_point_list_size;
		
		float max_y;
		
		hist_peak_info = new int[2];
		// Works on a shallow clone so the caller's list keeps its points and order.
		point_list_clone = (ArrayList) ((ArrayList) point_list).clone();
		Collections.sort(point_list_clone, Point.m_point_y_loc_comparator);
		
        int min_hist_peak_value = 3;
        int max_iters = 1000;
		
		all_point_groups = new ArrayList<ArrayList<Point>>();
		unfit_leftovers = new ArrayList();
		min_point_group_size = 4;
		last_point_list_size = 1000000;
		
		// An empty point list throws here, since get(-1) fails; the histogram covers y 0 to max_y
		// + 3.
		max_y = ((Point) point_list_clone.get(point_list_clone.size() - 1)).getYf();
		hist_array = ConnectedFigure2.buildHistArrayOfPointYLocs(point_list_clone, (int) max_y
			+ 4);
		stuffHistPeakAndValue(hist_array, hist_peak_info);
		
		// Runs while the tallest histogram row has more than 3 points, for at most 1000 passes.
		while (hist_peak_info[0] > min_hist_peak_value) {
			
			if (max_iters-- <= 0) {
				break;
			}

			// last_point_list_size is the size at the start of the last pass, so equality means
			// that pass removed nothing.
			if (last_point_list_size == point_list_clone.size()) {
				break; // must be removing points to make some progress and not get stuck in a loop
			}
			
// grab a chunk of points near the maximum value of the histogram
			
			point_chunk = choosePointChunk(point_list_clone, hist_peak_info[1]);
			
// break up the chunk into sub-chunks at large horizontal gaps
			
			point_chunks = breakUpPointListAtHorizGaps(point_chunk, max_horiz_gap);
			
			local_pchunk_counter = 0;
			max_point_group_size = 0;
			last_point_list_size = point_list_clone.size();
			
                        for(ArrayList<Point> pchunk : point_chunks) {
			    point_group = (ArrayList) ransacFindColinearPoints(pchunk,
				    2.0, max_horiz_gap);
				local_pchunk_counter++;
				max_point_group_size = Fmath.max(max_point_group_size, point_group.size());
				// A fit needs at least 4 collinear points; its points leave the working list so
				// later passes find other lines.
				if (point_group.size() >= min_point_group_size) {
					all_point_groups.add(point_group);
					
					for (Point point : (ArrayList<Point>) point_group) {
						point_list_clone.remove(point);
					}
				}
			}
			
			// When no sub-chunk gave a big enough fit, the whole band moves to the leftovers so
			// the next peak lies elsewhere.
			if (max_point_group_size < min_point_group_size) {
                            for (Point point : point_chunk) {
					point_list_clone.remove(point);
					unfit_leftovers.add(point);
				}
			}
			
			hist_array = ConnectedFigure2.buildHistArrayOfPointYLocs(point_list_clone,
				(int) max_y + 4);
			stuffHistPeakAndValue(hist_array, hist_peak_info);
			
		}

// add all remaining points as the last group, including the points that were unfit

		point_list_clone.addAll(unfit_leftovers);
		// The last group always holds the unfit and remaining points, which callers remove before
		// building segments.
		all_point_groups.add(point_list_clone);
		
		return all_point_groups;
	}

    public static void showPointGroupsAsBaselines(List point_group_list) {

		showPointGroupsAsBaselines(point_group_list, false);
	}

    public static void showPointGroupsAsBaselines(List point_group_list, boolean un_show) {
		
		ArrayList point_group;
    	for (int gi = 0; gi < point_group_list.size(); gi++) {
	    	point_group = (ArrayList) point_group_list.get(gi);
		showPointGroupAsBaseline(point_group, un_show);
		}
	}

    public static void showPointGroupAsBaseline(List point_group) {
		showPointGroupAsBaseline(point_group, false);
	}
	
    public static void showPointGroupAsBaseline(List point_group, boolean un_show) {
		
		Point point;
		
		float min_y = 1000000.0f;
		float min_x = 1000000.0f;
		float max_y = -1000000.0f;
		float max_x = -1000000.0f;
		// Uses the leftmost and rightmost points as the segment's endpoints.
		for (int pi = 0; pi < point_group.size(); pi++) {
			point = (Point) point_group.get(pi);
		    if (point.getXf() < min_x) {
				min_x = point.getXf();
				min_y = point.getYf();
		    }
			if (point.getXf() > max_x) {
				max_x = point.getXf();
				max_y = point.getYf();
				
			}
		}
		
		new LineSegment(min_x, min_y, max_x, max_y);
		
		if (un_show) s.unViewTokens(point_group);
		else s.viewTokens(point_group, 0L, s.nextColorMode());
	}
	
// loose_y_tol is the vertical tolerance to a line for the candidate points
	
    public static <T extends Point> List<T> ransacFindColinearPoints(List<T> point_list, double loose_y_tol,
			double max_horiz_gap) {
		
		double slope;
		double intercept;
		double x_mid;
		double y_dist;
		double tight_y_tol;
		double best_model_quality;
		double this_model_quality;
		double max_y_dist;
		Point p1;
		Point p2;
        Point p_test;
        
		ArrayList<T> group_list = new ArrayList<T>();;
		ArrayList al;
		ArrayList<T> best_tight_points;
	    ArrayList<T> loose_points;
	    ArrayList<T> tight_points;
	
		float x_left;
        float x_right;
		int N1;
		int i_p1;
        int i_p2;
        int i_test;
		
		double[] slope_intercept = new double[2];
		
		N1 = 10;
		best_model_quality = 0.0;
		best_tight_points = new ArrayList<T>();
		
		// Sorts the caller's list by x in place; x_mid, the midpoint of the extreme x values, is
		// the origin for the slope fit.
		Collections.sort(point_list, Point.m_point_x_loc_comparator);
		x_mid = (point_list.get(0).getXf() + point_list.get(point_list.size() - 1)
			.getXf()) / 2.0;
		Random random = new Random();
		
		// Fewer than 3 points return an empty group, and with exactly 3 the loop stops at once, so
		// a result needs at least 4 points.
		if (point_list.size() < 3) {
                    return group_list;
		}
		
		// Ten random two-point trials; the generator is unseeded, so runs on the same input can
		// differ.
		while (N1-- > 0) {
                    if (point_list.size() <= 3) {
                    	break;
			}
			i_p1 = random.nextInt(point_list.size());
			i_p2 = random.nextInt(point_list.size());
			
			while (i_p2 == i_p1) { // ensure that the samples are different
				i_p2 = random.nextInt(point_list.size());
			}
			
			p1 = point_list.get(i_p1);
			p2 = point_list.get(i_p2);
			
			al = new ArrayList();
			al.add(p1);
			al.add(p2);
			
			Geometry.fitSlopeAndInterceptToPoints(al, x_mid, slope_intercept);
			slope = slope_intercept[0];
			intercept = slope_intercept[1];
			
			loose_points = new ArrayList<T>();
			
			x_left = -1.0f;
			for (i_test = 0; i_test < point_list.size(); i_test++) {
				p_test = (Point) point_list.get(i_test);
				// The residual must follow the slope and intercept convention of
				// fitSlopeAndInterceptToPoints.
				y_dist = Fmath
					.abs((p_test.getYf() - intercept) + (slope * (p_test.getXf() - x_mid)));
				// Inliers are gathered from left to right, and a gap over max_horiz_gap between
				// consecutive inliers ends the scan, so each model covers one contiguous run.
				if (y_dist < loose_y_tol) {
					if (x_left < 0.0f) {
						x_left = point_list.get(i_test).getXf();
				    } else {
						x_right = point_list.get(i_test).getXf();
						if ((x_right - x_left) > max_horiz_gap) {
							break;
					    }
						x_left = x_right;
				    }
					loose_points.add((T) p_test);
				}
			}
			
			// Refitting on the loose inliers gives a better line before the tighter test.
			Geometry.fitSlopeAndInterceptToPoints(loose_points, x_mid, slope_intercept);
			slope = slope_intercept[0];
			intercept = slope_intercept[1];
			
			tight_y_tol = (loose_y_tol / 2.0);
			
			tight_points = new ArrayList<T>();
			
			max_y_dist = 0.0;
			x_left = -1.0f;
			for (i_test = 0; i_test < point_list.size(); i_test++) {
				p_test = (Point) point_list.get(i_test);
				y_dist = Fmath
					.abs((p_test.getYf() - intercept) + (slope * (p_test.getXf() - x_mid)));
				if (y_dist < tight_y_tol) {
					if (x_left < 0.0f) {
						x_left = point_list.get(i_test).getXf();
				    } else {
						x_right = point_list.get(i_test).getXf();
						if ((x_right - x_left) > max_horiz_gap) {
							break;
					    }
						x_left = x_right;
				    }
					tight_points.add((T) p_test);
					max_y_dist = Fmath.max(max_y_dist, y_dist);
				}
			}
			
			// Quality rewards many points close to the line. Example: 12 tight points, tolerance
			// 1.0, worst residual 0.8 give 12 * (1.0 - 0.4) = 7.2.
			this_model_quality = tight_points.size() * (tight_y_tol - (max_y_dist / 2.0));

			if (this_model_quality > best_model_quality) {
				best_model_quality = this_model_quality;
				best_tight_points = tight_points;
			}
			
		} // end outer loop
		
		return best_tight_points;
	}
	
    /**
     * Half-height of the y band that choosePointChunk takes around a histogram peak.
     */
    public static int m_y_tol_fpc = 30;
	
    public static <T extends Point> ArrayList<T> choosePointChunk(List<T> point_list, int target_y) {
		
		T point;
	
		int n = point_list.size();
		// The list must be sorted by y. Example: target 200 gives the band 170 to 230 inclusive.
		int min_y = target_y - m_y_tol_fpc;
    	int max_y = target_y + m_y_tol_fpc;
	
    	ArrayList<T> point_chunk = new ArrayList<T>();

		int i;
		for (i = 0; i < n; i++) {
			point = point_list.get(i);
			if (point.getYf() >= min_y) {
				break;
		    }
		}

		for (int ii = i; ii < point_list.size(); ii++) {
			point = point_list.get(ii);
	    	if (point.getYf() > max_y) {
				break;
			}

	    	point_chunk.add(point);
		}
		return point_chunk;
	}
	
	
    /**
     * The cutting threshold is this multiple of the median gap; the setter changes it for all
     * later calls.
     */
    public static double m_median_x_dist_threshold_factor = 4.0;
	
    public static void setMedianXDistThresholdFactor(double val) {
		m_median_x_dist_threshold_factor = val;
	}
	
    /**
     * Gaps below this distance are not counted when the median gap is found.
     */
    public static float m_min_conceivable_inter_extrema_dist = 5;
	
    public static ArrayList breakUpPointListAtHorizGaps(ArrayList point_list, double max_horiz_gap) {

		int i;
        int dist;
        int npoints;
		int dist_threshold;
		int n_gaps_considered;
		
	    float x_left;
        float x_right;
		
		ArrayList interpoint_dist_array;
		ArrayList this_broken_up_point_list;
        ArrayList broken_up_point_lists;
		
		Point point;
		
		npoints = point_list.size();
		interpoint_dist_array = new ArrayList();
		broken_up_point_lists = new ArrayList();
		
		n_gaps_considered = 0;
		// Sorts the caller's list by x in place.
		Collections.sort(point_list, Point.m_point_x_loc_comparator);
		point = (Point) point_list.get(0);
		x_left = point.getXf();
		
		for (i = 1; i < npoints; i++) {
			
			point = (Point) point_list.get(i);
			x_right = point.getXf();
			dist = (int) (x_right - x_left);
			
			// Small gaps are skipped without moving x_left, so a cluster of close points counts as
			// one position until a gap of 5 or more appears.
			if (dist < m_min_conceivable_inter_extrema_dist) {
				continue;
			} else {
				interpoint_dist_array.add(dist);
				n_gaps_considered++;
			}
			x_left = x_right;
		}
		
		// If no gap reaches the minimum, including for a single point, the list stays empty and
		// the median lookup below throws.
		Collections.sort(interpoint_dist_array);
		
// threshold cuts at a multiple of the median horizontal distance between extrema
		
		dist_threshold = Fmath.round(m_median_x_dist_threshold_factor
			* ((Integer) interpoint_dist_array.get(n_gaps_considered / 2)).intValue());
		
// the threshold never exceeds max_horiz_gap
		
		dist_threshold = (int) Fmath.min(dist_threshold, max_horiz_gap);
		
		this_broken_up_point_list = new ArrayList();
		
		point = (Point) point_list.get(0);
		x_left = point.getXf();
		this_broken_up_point_list.add(point);
		
		for (i = 1; i < npoints; i++) {
			
			point = (Point) point_list.get(i);
			x_right = point.getXf();
			dist = (int) (x_right - x_left);
			
			// The cutting pass compares every consecutive pair, small gaps included, and starts a
			// new sub-list after each gap above the threshold.
			if (dist <= dist_threshold) {
				this_broken_up_point_list.add(point);
			} else {
				broken_up_point_lists.add(this_broken_up_point_list);
				this_broken_up_point_list = new ArrayList();;
				this_broken_up_point_list.add(point);
			}
			x_left = x_right;
		}
		
		broken_up_point_lists.add(this_broken_up_point_list);
		
		return broken_up_point_lists;
	}
	
    public static void stuffHistPeakAndValue(int[] hist_array, int[] hist_peak_info) {
		
		int max_value = 0;
		int max_i = 0;
		// Strict greater-than keeps the first index on ties; an all-zero histogram gives value 0,
		// which ends the fitting loop.
		for (int i = 0; i < hist_array.length; i++) {
			if (hist_array[i] > max_value) {
				max_value = hist_array[i];
				max_i = i;
			}
		}
		hist_peak_info[0] = max_value;
		hist_peak_info[1] = max_i;
	}
	
	
    public static ArrayList<LSegmentToken> pointListsToLSegmentTokens(ArrayList<ArrayList<Point>> point_list_list) {
		
		ArrayList<LSegmentToken> lst_list = new ArrayList<LSegmentToken>();
		
		for (int i = 0; i < point_list_list.size(); i++) {
			ArrayList<Point> point_list = point_list_list.get(i);
			LSegmentToken ls_token = new LSegmentToken(point_list, true);
			lst_list.add(ls_token);
			   }
		
	return lst_list;
	}
	
    /**
     * Segments whose orientation differs from the median by more than this are outliers.
     */
    public static double m_text_alignment_lsegment_orientation_outlier_threshold = 0.04;
	
    public static Hashtable m_upper_to_lower_pairings;
    public static Hashtable m_lower_to_upper_pairings;
	
    public static void setTextAlignmentLSegmentOrientationOutlierThreshold(double val) {
		m_text_alignment_lsegment_orientation_outlier_threshold = val;
	}
	


	
    public static ArrayList<LSegmentToken> filterLSegmentTokensByOrientationUniformity(ArrayList<LSegmentToken> upper_lsts, ArrayList<LSegmentToken> lower_lsts) {
		
		ArrayList or_array;
		
	    ArrayList<LSegmentToken> outlier_list;
	    ArrayList<LSegmentToken> lower_outlier_list;
		LSegmentToken lst;
		double median_or;
		double this_lst_or;
			
		or_array = new ArrayList();
		outlier_list = new ArrayList<LSegmentToken>();
		lower_outlier_list = new ArrayList<LSegmentToken>();
		
		for (int i = 0; i < upper_lsts.size(); i++) {
			lst = upper_lsts.get(i);
			or_array.add(lst.getPoseOr());
		}
		
		for (int i = 0; i < lower_lsts.size(); i++) {
			lst = lower_lsts.get(i);
			or_array.add(lst.getPoseOr());
		}
		
		// One median over upper and lower segments together, so both sides are judged against the
		// same orientation.
		Collections.sort(or_array);
		
		median_or = ((Float) or_array.get(or_array.size() / 2)).floatValue();
		
		for (int i = 0; i < upper_lsts.size(); i++) {
			
			lst = upper_lsts.get(i);
			this_lst_or = lst.getPoseOr();
			
			// Example: median 0.01 and a segment at 0.07 differ by 0.06, over 0.04, so it is an
			// outlier.
			if (Fmath.abs(median_or - this_lst_or) > m_text_alignment_lsegment_orientation_outlier_threshold) {
				outlier_list.add(lst);
			}
		}
		
// remove the upper outliers from the upper list
		
                for (int i = 0; i < outlier_list.size(); i++) {
			lst = outlier_list.get(i);
			// Upper outliers are removed from the caller's list in place; lower ones follow, and
			// all outliers are returned together.
			upper_lsts.remove(lst);
		}
		
		for (int i = 0; i < lower_lsts.size(); i++) {
			
			lst = lower_lsts.get(i);
			this_lst_or = lst.getPoseOr();
			
			if (Fmath.abs(median_or - this_lst_or) > m_text_alignment_lsegment_orientation_outlier_threshold) {
				lower_outlier_list.add(lst);
			}
		}
		
		for (int i = 0; i < lower_outlier_list.size(); i++) {
			lst = lower_outlier_list.get(i);
			lower_lsts.remove(lst);
			outlier_list.add(lst);
		}
		
		return outlier_list;
	}
	
// groups paired upper and lower line segments into text lines by following
// the transitive closure of the pairings
	
    public static ArrayList<TextLine> formTextLinesFromTransitiveClosuresOfPairwiseUpperAndLowerLSegmentGroupings(
                                                                                                                  ArrayList<LSegmentToken> upper_lsts, ArrayList<LSegmentToken> lower_lsts) {
		
		ArrayList<TextLine> text_line_list;
		Hashtable upper_to_lower_pairings;
		Hashtable lower_to_upper_pairings;
		
		upper_to_lower_pairings = new Hashtable();
		lower_to_upper_pairings = new Hashtable();
		// The pairing maps go into statics so showPairings can draw them later.
		m_upper_to_lower_pairings = upper_to_lower_pairings;
		m_lower_to_upper_pairings = lower_to_upper_pairings;
		
		// Sorting by y lets the pairing search stop at the first lower segment below its window.
		Collections.sort(upper_lsts, Point.m_point_y_loc_comparator);
		Collections.sort(lower_lsts, Point.m_point_y_loc_comparator);
		
		m_leftover_upper_lsts = new ArrayList<LSegmentToken>();
		m_leftover_lower_lsts = new ArrayList<LSegmentToken>();
		
		formPairingsBetweenUppersAndLowers(upper_lsts, lower_lsts, upper_to_lower_pairings,
			lower_to_upper_pairings);

// eliminate pairings whose vertical distance is more than twice the shortest
// distance of any pairing of the same lst
		
		removeOutlierPairings(upper_lsts, lower_lsts, upper_to_lower_pairings, lower_to_upper_pairings);
		
		text_line_list = collectTransitiveClosuresOfPairingsIntoTextLines(upper_lsts, lower_lsts,
			upper_to_lower_pairings, lower_to_upper_pairings);
		
		return text_line_list;
		
	}
	
    public static float m_min_upper_lower_pairing_separation = 5.0f;
	
    public static void setMinUpperLowerPairingSeparation(float val) {
		m_min_upper_lower_pairing_separation = val;
	}
	
    public static void formPairingsBetweenUppersAndLowers(List<LSegmentToken> upper_lsts,
			List<LSegmentToken> lower_lsts, Hashtable upper_to_lower_pairings,
			Hashtable lower_to_upper_pairings) {
		
		ArrayList pairing_array;
		LSegmentToken try_next_lower;
		LSegmentToken current_upper;
		float horiz_dist_threshold;
		float current_upper_x_min;
		float current_upper_x_max;
		float average_upper_bbox_height;
		float average_lower_bbox_height;
		float max_bbox_height;
		float accept_lower_y_max;
		
		// A threshold of 0 means a lower segment must overlap or touch the upper one in x.
		horiz_dist_threshold = 0.0f;
		
		// Objects taller than 100 are left out of the height averages.
		max_bbox_height = 100.0f;
		
// each upper is paired with the lowers below it that are within a vertical
// range derived from the support objects' heights and that overlap it horizontally
		
		for (int ii = 0; ii < upper_lsts.size(); ii++) {
			
			current_upper = upper_lsts.get(ii);
			current_upper_x_min = current_upper.getXf() - (current_upper.getPoseLength() / 2.0f);
			current_upper_x_max = current_upper.getXf() + (current_upper.getPoseLength() / 2.0f);

			if (Geometry.twoPointDistance(current_upper.getXLoc(), current_upper.getYLoc(), 2215, 308) < 10) {
				current_upper.view();
			}
			
			average_upper_bbox_height = averageBBoxHeightOfSupportPointsOwningObjects(current_upper
				.getSupportList(), max_bbox_height);
			
			// Example: an upper at y 100 with average support height 20 accepts lowers with y up
			// to 140.
			accept_lower_y_max = current_upper.getYf() + (average_upper_bbox_height * 2.0f);
			
			for (int i_l = 0; i_l < lower_lsts.size(); i_l++) {
				
				try_next_lower = lower_lsts.get(i_l);
				
				// Lowers closer than the minimum separation, or above the upper, are skipped.
				if (try_next_lower.getYf() < (current_upper.getYf() + m_min_upper_lower_pairing_separation)) {
					continue;
				}
				
				if (try_next_lower.getYf() > accept_lower_y_max) {
					// Because the list is sorted by y, no later lower can fall inside the window.
					break;// because list is sorted in y sequence
				}
				
				average_lower_bbox_height = averageBBoxHeightOfSupportPointsOwningObjects(
					try_next_lower.getSupportList(), max_bbox_height);
				// The lower must also lie within twice its own support height of the upper.
				if (try_next_lower.getYf() > (current_upper.getYf() + (average_lower_bbox_height * 2.0f))) {
					continue;
				}
				
				if (horizDistance(try_next_lower, current_upper_x_min, current_upper_x_max) > horiz_dist_threshold) {
					continue; // no overlap - too far apart horizontally
				}
				
				// Each pairing is stored in both maps, so every entry has its inverse;
				// removeOutlierPairings relies on that.
				pairing_array = (ArrayList) upper_to_lower_pairings.get(current_upper);
				if (pairing_array == null) {
					pairing_array = new ArrayList();
					upper_to_lower_pairings.put(current_upper, pairing_array);
				}
				pairing_array.add(try_next_lower);
				
				pairing_array = (ArrayList) lower_to_upper_pairings.get(try_next_lower);
				if (pairing_array == null) {
					pairing_array = new ArrayList();
					lower_to_upper_pairings.put(try_next_lower, pairing_array);
				}
				pairing_array.add(current_upper);
				
			}
		} // end of upper search loop
		
	}
	
    public static void removeOutlierPairings(ArrayList<LSegmentToken> upper_lsts,
			ArrayList<LSegmentToken> lower_lsts, Hashtable upper_to_lower_pairings,
			Hashtable lower_to_upper_pairings)  {
		
		ArrayList<LSegmentToken> pair_list;
		ArrayList<LSegmentToken> partners_to_remove;
		LSegmentToken lst;
		LSegmentToken paired_lst;
		LSegmentToken partner_to_remove;
		
		float min_dist;
		float this_dist;
		float dist_threshold;
		
		for (int i = 0; i < upper_lsts.size(); i++) {
			
			lst = upper_lsts.get(i);
			pair_list = (ArrayList<LSegmentToken>) upper_to_lower_pairings.get(lst);
			if (pair_list == null) {
				continue;
			}
			
			min_dist = 100000.0f;
			for (int ip = 0; ip < pair_list.size(); ip++) {
				paired_lst = pair_list.get(ip);
				this_dist = paired_lst.getYLoc() - lst.getYLoc();
				min_dist = Fmath.min(min_dist, this_dist);
			}
			
			// Example: an upper with partners 25 and 60 below gets threshold 50, so the pairing at
			// 60 is removed.
			dist_threshold = min_dist * 2.0f;
			
			partners_to_remove = new ArrayList<LSegmentToken>();
			
			for (int ip = 0; ip < pair_list.size(); ip++) {
				paired_lst = pair_list.get(ip);
				this_dist = paired_lst.getYLoc() - lst.getYLoc();
				if (this_dist > dist_threshold) {
					partners_to_remove.add(paired_lst);
				}
			}
			
			// Removals are collected first and applied afterwards, so the pair list is not changed
			// while it is read.
			for (int ip = 0; ip < partners_to_remove.size(); ip++) {
				partner_to_remove = partners_to_remove.get(ip);
				pair_list.remove(partner_to_remove); // remove direct pairing
				
				// remove inverse pairing
				((ArrayList<LSegmentToken>) lower_to_upper_pairings.get(partner_to_remove))
					.remove(lst);
			}
		}
		
		// The same test from the lower side drops uppers much farther above than the nearest one.
		for (int i = 0; i < lower_lsts.size(); i++) {
			
			lst = lower_lsts.get(i);
			pair_list = (ArrayList<LSegmentToken>) lower_to_upper_pairings.get(lst);
			if (pair_list == null) {
				continue;
			}
			
			min_dist = 100000.0f;
			for (int ip = 0; ip < pair_list.size(); ip++) {
				paired_lst = pair_list.get(ip);
				this_dist = lst.getYLoc() - paired_lst.getYLoc();
				min_dist = Fmath.min(min_dist, this_dist);
			}
			
			dist_threshold = min_dist * 2.0f;
			
			partners_to_remove = new ArrayList<LSegmentToken>();
			
			for (int ip = 0; ip < pair_list.size(); ip++) {
				paired_lst = pair_list.get(ip);
				this_dist = lst.getYLoc() - paired_lst.getYLoc();
				if (this_dist > dist_threshold) {
					partners_to_remove.add(paired_lst);
				}
			}
			
			for (int ip = 0; ip < partners_to_remove.size(); ip++) {
				partner_to_remove = partners_to_remove.get(ip);
				pair_list.remove(partner_to_remove); // remove inverse pairing
				
				// remove direct pairing
				((ArrayList<LSegmentToken>) upper_to_lower_pairings.get(partner_to_remove))
					.remove(lst);
			}
		}
	}

    public static float averageBBoxHeightOfSupportPointsOwningObjects(List point_list, float max_bbox_height) {

		float bbox_height_sum = 0.0f;
	    float bbox_count = 0.0f;
		float average_bbox_height = 0.0f;
		float bbox_height;
		
		IBoundingBox ibbox;
		Point support_point;
		
		for (int sp_i = 0; sp_i < point_list.size(); sp_i++) {
			support_point = (Point) point_list.get(sp_i);
		    ibbox = (IBoundingBox) support_point.getOwningObject();
		    bbox_height = ibbox.getBoundingBox().getHeight();
		    // Example: owner heights 18, 22 and 300 with cap 100 average to 20; if every owner is
		    // over the cap, the cap itself is returned.
		    if (bbox_height > max_bbox_height) {
				continue;
			}
		    bbox_height_sum += bbox_height;
		    bbox_count += 1.0f;
		}
		
		if (bbox_count > 0.0f) {
			average_bbox_height = bbox_height_sum / bbox_count;
		} else {
			average_bbox_height = max_bbox_height;
		}
		
		return average_bbox_height;
	}
	
    public static void showPairings() {
		showPairings(s.green);
	}
	
    /**
     * Draws from the static lists and maps, so a pairing run must have set them first; lower-side
     * links are shifted 2 to the right so both directions show.
     */
    public static void showPairings(long color_mode) {
		
		ArrayList pairing_array;
		LSegmentToken this_lst;
		LSegmentToken partner_lst;
		LineSegment line_segment;
		
		for (int i = 0; i < m_upper_lsts.size(); i++) {
			this_lst = m_upper_lsts.get(i);
			pairing_array = (ArrayList) m_upper_to_lower_pairings.get(this_lst);
			if (pairing_array != null) {
				this_lst.view(0, s.blue);
				for (int ii = 0; ii < pairing_array.size(); ii++) {
					partner_lst = (LSegmentToken) pairing_array.get(ii);
					partner_lst.view(0, s.magenta);
					line_segment = new LineSegment(this_lst.getXf(), this_lst.getYf(),
						partner_lst.getXf(), partner_lst.getYf());
					line_segment.view(0, color_mode);
				}
			} else {
				this_lst.view(0, s.orange);
			}
		}
		for (int i = 0; i < m_lower_lsts.size(); i++) {
			this_lst = m_lower_lsts.get(i);
			pairing_array = (ArrayList) m_lower_to_upper_pairings.get(this_lst);
			if (pairing_array != null) {
				for (int ii = 0; ii < pairing_array.size(); ii++) {
					partner_lst = (LSegmentToken) pairing_array.get(ii);
					
					line_segment = new LineSegment(this_lst.getXf() + 2.0f, this_lst.getYf(),
						partner_lst.getXf() + 2.0f, partner_lst.getYf());
					line_segment.view(0, color_mode);
				}
			}
		}
		
	}
	
    public static ArrayList<TextLine> collectTransitiveClosuresOfPairingsIntoTextLines(
                                                                                       ArrayList<LSegmentToken> upper_lsts, ArrayList<LSegmentToken> lower_lsts,
                                                                                       Hashtable upper_to_lower_pairings, Hashtable lower_to_upper_pairings) {
		
	    ArrayList<TextLine> text_line_list = new ArrayList<TextLine>();
	    HashSet<LSegmentToken> visited_upper_lsts = new HashSet<LSegmentToken>();

		ArrayList lower_pairings;
		ArrayList upper_pairings;
        Stack upper_stack;
        Stack lower_stack;
		ArrayList<LSegmentToken> current_upper_lsts;
        ArrayList<LSegmentToken> current_lower_lsts;
	    TextLine text_line;
		
		LSegmentToken upper_lst;
        LSegmentToken lower_lst;
		
		// Uppers are handled in y order, so lines come out roughly from top to bottom.
		for (int i = 0; i < upper_lsts.size(); i++) {
			
			upper_stack = new Stack();
			lower_stack = new Stack();
			
		    current_upper_lsts = new ArrayList<LSegmentToken>();;
			current_lower_lsts = new ArrayList<LSegmentToken>();;
			
			upper_lst = upper_lsts.get(i);
			if (visited_upper_lsts.contains(upper_lst)) {
				continue;
			}
			upper_stack.push(upper_lst);
			
			while (upper_stack.size() > 0) {
				// Each popped upper pushes its lowers, and the inner loop drains them at once,
				// pushing their uppers in turn.
				upper_lst = (LSegmentToken) upper_stack.pop();
				if (current_upper_lsts.contains(upper_lst)) {
					continue;
				}
				
				current_upper_lsts.add(upper_lst);
				
				lower_pairings = (ArrayList) upper_to_lower_pairings.get(upper_lst);
				
				if (lower_pairings != null) {
					for (int ii = 0; ii < lower_pairings.size(); ii++) {
						lower_lst = (LSegmentToken) lower_pairings.get(ii);
						lower_stack.push(lower_lst);
					}
				}
				
				while (lower_stack.size() > 0) {
					
					lower_lst = (LSegmentToken) lower_stack.pop();
					if (current_lower_lsts.contains(lower_lst)) {
						continue;
					}
					
					current_lower_lsts.add(lower_lst);
					
					upper_pairings = (ArrayList) lower_to_upper_pairings.get(lower_lst);
					if (upper_pairings != null) {
						for (int ii = 0; ii < upper_pairings.size(); ii++) {
							upper_lst = (LSegmentToken) upper_pairings.get(ii);
							upper_stack.push(upper_lst);
						}
					}
				}
				
			}

			// Visited uppers cover all groups, so each upper ends up in at most one line.
			visited_upper_lsts.addAll(current_upper_lsts);
			// A group needs at least one upper and one lower; unpaired uppers yield no line.
			if ((current_upper_lsts.size() > 0) && (current_lower_lsts.size() > 0)) {
				
			    text_line = new TextLine(current_upper_lsts, current_lower_lsts);
				text_line_list.add(text_line);
			    }
		}
		
		return text_line_list;
	}
	
// horizontal distance from lst to a segment range if one exists will be returned
// if lst spans range, 0.0f will be returned
// this procedure is only adequate if the lst is relatively level and
// the segment is short in comparison to the distance

    public static float horizDistance(LSegmentToken lst, float x_min, float x_max) {

		float lst_x_left = lst.getXf() - (lst.getPoseLength() / 2.0f);
		float lst_x_right = lst.getXf() + (lst.getPoseLength() / 2.0f);
		
		float hdist;
		
		// Example: a segment centred at 100 with length 40 spans 80 to 120; against the range 130
		// to 200 this gives 10.
		if (lst_x_right < x_min) {
			hdist = x_min - lst_x_right;
		} else if (lst_x_left > x_max) {
			hdist = lst_x_left - x_max;
		} else {
			hdist = 0.0f;
		}
		
		return hdist;
	}
	
/**
 * @param text_lines
 * @param all_cf2s
 * @param cf2_to_tl_ht
 * @return hashtable mapping TLs to cf2 arrays []
 */
    public static Hashtable<TextLine, ArrayList<ConnectedFigure2>> assignConnectedFigure2sToTextLines(ArrayList<TextLine> text_lines, 
                                                                                                       ArrayList all_cf2s,
                                                                                                       Hashtable<ConnectedFigure2, TextLine> cf2_to_tl_ht) {
		Hashtable<TextLine, ArrayList<ConnectedFigure2>> tl_to_cf2s_hashtable =
                    new Hashtable<TextLine, ArrayList<ConnectedFigure2>>();
	
	    HashSet cf2_hs = new HashSet();
		cf2_hs.addAll(all_cf2s);
		
		ArrayList<ConnectedFigure2> text_line_associated_cf2s;
		List<LSegmentToken> supporting_upper_lsts;
	    List<LSegmentToken> supporting_lower_lsts;
	    ArrayList<Point> support_points;
		Point extrema_point;
		ConnectedFigure2 cf2;
		TextLine text_line;
        LSegmentToken lst;
		
		for (int i = 0; i < text_lines.size(); i++) {
			text_line = text_lines.get(i);
			
			text_line_associated_cf2s = tl_to_cf2s_hashtable.get(text_line);
			if (text_line_associated_cf2s == null) {
				text_line_associated_cf2s = new ArrayList<ConnectedFigure2>();
				tl_to_cf2s_hashtable.put(text_line, text_line_associated_cf2s);
			}
			
			// These lists exist only on lines built from segments, so the input must come from the
			// pairing pipeline.
			supporting_upper_lsts = text_line.m_upper_line_lsts;
			for (int ii = 0; ii < supporting_upper_lsts.size(); ii++) {
				lst = supporting_upper_lsts.get(ii);
				support_points = (ArrayList<Point>) lst.getSupportList();
				for (int iii = 0; iii < support_points.size(); iii++) {
					extrema_point = support_points.get(iii);
					// Each extrema point's owner must be a ConnectedFigure2; a figure owned by two
					// lines appears in both lists, and the reverse map keeps the later line.
					cf2 = (ConnectedFigure2) extrema_point.getOwningObject();
					if (!text_line_associated_cf2s.contains(cf2)) {
						text_line_associated_cf2s.add(cf2);
						cf2_to_tl_ht.put(cf2, text_line);
					}
					// Whatever is left in the set afterwards is tried by box containment.
					cf2_hs.remove(cf2);
				}
			}
			supporting_lower_lsts = text_line.m_lower_line_lsts;
			for (int ii = 0; ii < supporting_lower_lsts.size(); ii++) {
				lst = supporting_lower_lsts.get(ii);
				support_points = (ArrayList<Point>) lst.getSupportList();
				for (int iii = 0; iii < support_points.size(); iii++) {
					extrema_point = support_points.get(iii);
					cf2 = (ConnectedFigure2) extrema_point.getOwningObject();
					if (!text_line_associated_cf2s.contains(cf2)) {
						text_line_associated_cf2s.add(cf2);
						cf2_to_tl_ht.put(cf2, text_line);
					}
					cf2_hs.remove(cf2);
				}
			}
			
		}
		
// now assign the remaining cf2s whose centers lie in a text line's bounding box
		
		assignRemainingCF2sToTextLines(text_lines, cf2_hs, tl_to_cf2s_hashtable, cf2_to_tl_ht);
		
		return tl_to_cf2s_hashtable;
		
	}


    public static void assignRemainingCF2sToTextLines(ArrayList<TextLine> text_lines,
                                                      HashSet cf2_hs, Hashtable tl_to_cf2_hashtable, Hashtable<ConnectedFigure2, TextLine> cf2_to_tl_ht) {
		
		Iterator cf2s_iter;
	    HashSet<ConnectedFigure2> assigned_cf2s = new HashSet<ConnectedFigure2>();
	    ArrayList<ConnectedFigure2> unassigned_cf2s = new ArrayList<ConnectedFigure2>();
		ConnectedFigure2 cf2;
		BoundingBox tl_bbox;
		int num_tls;
		TextLine text_line;
		float cf2_x;
		float cf2_y;
		
		ArrayList<ConnectedFigure2> text_line_associated_cf2s;
		
		num_tls = text_lines.size();
		
		cf2s_iter = cf2_hs.iterator();
		while (cf2s_iter.hasNext()) {
			
			cf2 = (ConnectedFigure2) cf2s_iter.next();
			// Uses the figure's box centre; a centre inside several line boxes is added to each,
			// and the reverse map keeps the last.
			cf2_x = (cf2.getUL_X() + cf2.getLR_X()) / 2.0f;
			cf2_y = (cf2.getUL_Y() + cf2.getLR_Y()) / 2.0f;
			for (int tl_i = 0; tl_i < num_tls; tl_i++) {
				text_line = text_lines.get(tl_i);
				tl_bbox = text_line.getBBox();
				if (Geometry.rectContainsPoint(tl_bbox.getUL_X(), tl_bbox.getUL_Y(), tl_bbox
					.getLR_X(), tl_bbox.getLR_Y(), cf2_x, cf2_y)) {
					
					text_line_associated_cf2s = (ArrayList) tl_to_cf2_hashtable.get(text_line);
					if (!text_line_associated_cf2s.contains(cf2)) {
						text_line_associated_cf2s.add(cf2);
						cf2_to_tl_ht.put(cf2, text_line);
					}
					
					assigned_cf2s.add(cf2);
				}
			}
			
		}

		cf2s_iter = cf2_hs.iterator();
		while (cf2s_iter.hasNext()) {
			cf2 = (ConnectedFigure2) cf2s_iter.next();
			if (!(assigned_cf2s.contains(cf2))) {
				unassigned_cf2s.add(cf2); // its center lies in no text line's bounding box
			}
		}

                // Figures with no containing line are kept statically for the debug dump.
                m_unassigned_cf2s = unassigned_cf2s;
	}
	

/**
 * @param text_lines
 * @param tl_to_cf2_hashtable
 * @return clip bounding boxes, one per text line, grown to include the text line's CF2s
 */
    public static ArrayList<BoundingBox> buildTextLineClipBBoxes(ArrayList<TextLine> text_lines,
								 Hashtable tl_to_cf2_hashtable) {
		BoundingBox bbox;
	    ArrayList<ConnectedFigure2> text_line_associated_cf2s;
	    ArrayList<BoundingBox> bbox_list = new ArrayList<BoundingBox>();
		TextLine text_line;
		
		// Resets the shared accepted and too-big collections, so growBoundingBoxForTextLineCF2s is
		// meant to be reached through this method.
		m_textline_cf2s = new ArrayList<ConnectedFigure2>();
		m_too_big_cf2s = new HashSet<ConnectedFigure2>();
		for (int i = 0; i < text_lines.size(); i++) {
			text_line = text_lines.get(i);
			// assignConnectedFigure2sToTextLines puts a list for every line, so none of these
			// lookups returns null.
			text_line_associated_cf2s = (ArrayList) tl_to_cf2_hashtable.get(text_line);
			bbox = growBoundingBoxForTextLineCF2s(text_line, text_line_associated_cf2s);
			bbox_list.add(bbox);
		}

		return bbox_list;
	}
	
    public static int m_clip_bbox_cf2_extension_above_text_line_allowance = 16;
    public static int m_clip_bbox_cf2_extension_below_text_line_allowance = 16;
    /**
     * Side allowances work out to 32, compared with 16 above and below.
     */
    public static int m_clip_bbox_cf2_extension_left_of_text_line_allowance =
	(int) (10.0 * 3.2);
    public static int m_clip_bbox_cf2_extension_right_of_text_line_allowance =
	(int) (10.0 * 3.2);
	
    public static Bitmap[] m_lnls;
    public static ArrayList<BoundingBox> m_cb;
	
 public static void setClipBBoxCF2ExtensionAboveTextLineAllowance(int val) {
		m_clip_bbox_cf2_extension_above_text_line_allowance = val;
	}

    public static void setClipBBoxCF2ExtensionBelowTextLineAllowance(int val) {
		m_clip_bbox_cf2_extension_below_text_line_allowance = val;
	}

    public static void setClipBBoxCF2ExtensionLeftOfTextLineAllowance(int val) {
		m_clip_bbox_cf2_extension_left_of_text_line_allowance = val;
	}

    public static void setClipBBoxCF2ExtensionRightOfTextLineAllowance(int val) {
		m_clip_bbox_cf2_extension_right_of_text_line_allowance = val;
	}

/**
 * @param text_line
 * @param cf2_list
 * @return the bounding box of the text line extended to include any cf2s whose extents
 * stay within the allowances on each side; cf2s extending further are recorded as too big
 */
    public static BoundingBox growBoundingBoxForTextLineCF2s(TextLine text_line,
							     ArrayList<ConnectedFigure2> cf2_list) {
		BoundingBox tl_bbox;
	    ConnectedFigure2 cf2;
		boolean b_cf2_too_big;
		BoundingBox cf2_bbox;
		float proposed_new_ul_x;
		float proposed_new_ul_y;
		float proposed_new_lr_x;
		float proposed_new_lr_y;
		
		// Grows a new box made from the line's box, so the line's own box object is not the one
		// changed.
		tl_bbox = new BoundingBox(text_line.getBoundingBox());
		
		proposed_new_ul_x = tl_bbox.getUL_X();
		proposed_new_ul_y = tl_bbox.getUL_Y();
		proposed_new_lr_x = tl_bbox.getLR_X();
		proposed_new_lr_y = tl_bbox.getLR_Y();
		
		for (int i = 0; i < cf2_list.size(); i++) {
		    cf2 = cf2_list.get(i);
		    b_cf2_too_big = false;
			
			cf2_bbox = cf2.getBoundingBox();
			
			// Tests run against the box as grown so far, so accepted figures can push it past the
			// allowance step by step. Example: edge at 100, allowance 32, figures at 80 then 60
			// move it to 60.
			if (cf2_bbox.getUL_X() < tl_bbox.getUL_X()) {
				if ((tl_bbox.getUL_X() - cf2_bbox.getUL_X()) < m_clip_bbox_cf2_extension_left_of_text_line_allowance) {
                                    proposed_new_ul_x = Fmath.min(proposed_new_ul_x, cf2_bbox.getUL_X());
                                }
				else {
                                    b_cf2_too_big = true;
                                }
			}
			
			if (cf2_bbox.getUL_Y() < tl_bbox.getUL_Y()) {
				if ((tl_bbox.getUL_Y() - cf2_bbox.getUL_Y()) < m_clip_bbox_cf2_extension_above_text_line_allowance) {
                                    proposed_new_ul_y = Fmath.min(proposed_new_ul_y, cf2_bbox.getUL_Y());
				} else {
                                    b_cf2_too_big = true;
				}
			}
			
			if (cf2_bbox.getLR_X() > tl_bbox.getLR_X()) {
				if ((cf2_bbox.getLR_X() - tl_bbox.getLR_X()) < m_clip_bbox_cf2_extension_right_of_text_line_allowance) {
                                    proposed_new_lr_x = Fmath.max(proposed_new_lr_x, cf2_bbox.getLR_X());
				} else {
                                    b_cf2_too_big = true;
				}
			}
			
			if (cf2_bbox.getLR_Y() > tl_bbox.getLR_Y()) {
				if ((cf2_bbox.getLR_Y() - tl_bbox.getLR_Y()) < m_clip_bbox_cf2_extension_below_text_line_allowance) {
                                    proposed_new_lr_y = Fmath.max(proposed_new_lr_y, cf2_bbox.getLR_Y());
				} else {
                                    b_cf2_too_big = true;
				}
			}
			
			// A figure past the allowance on any side is rejected as a whole and recorded in the
			// shared too-big set, and the proposal resets to the current box.
			if (b_cf2_too_big) {
				m_too_big_cf2s.add(cf2);
				proposed_new_ul_x = tl_bbox.getUL_X();
				proposed_new_ul_y = tl_bbox.getUL_Y();
				proposed_new_lr_x = tl_bbox.getLR_X();
				proposed_new_lr_y = tl_bbox.getLR_Y();
				continue;
			}
			
			if (!m_textline_cf2s.contains(cf2)) {
				m_textline_cf2s.add(cf2);
			}
			tl_bbox.setUL_X(proposed_new_ul_x);
			tl_bbox.setUL_Y(proposed_new_ul_y);
			tl_bbox.setLR_X(proposed_new_lr_x);
			tl_bbox.setLR_Y(proposed_new_lr_y);
			
		}
		
		return tl_bbox;
	}
	
    public static ArrayList m_initial_tl_cf2s;
    public static ArrayList m_first_result_char_cf2s;
	
    public static DList m_size_filtered_outside_alignments_cf2s;
    public static DList m_wrong_size_filtered_outside_alignments_cf2s;
    public static DList m_ok_size_filtered_outside_alignments_cf2s;
	
    public static DList m_ok_small_cf2s;
    public static ArrayList m_ok_dust_filtered_cf2s_al;
	
    public static ArrayList m_result_char_cf2s;
	
    public static ArrayList<ConnectedFigure2> extractCF2sForTextLines(Bitmap bitmap) {
		
		ArrayList<ConnectedFigure2> text_line_cf2s;
        ArrayList<TextLine> tls;
		Hashtable<TextLine, ArrayList<ConnectedFigure2>> tl_to_cf2s_hashtable;
	    Hashtable<ConnectedFigure2, TextLine> cf2_to_tl_hashtable;
		
		ArrayList<BoundingBox> clip_bboxes;
	    Bitmap aligned_text_mask;
		Bitmap aligned_text_mask_inverse;
		Bitmap outside_alignments_nolines;
		Bitmap tbitmap_no_aligned_text;
		Bitmap too_big_cf2s_bitmap;
		Bitmap within_alignments_too_big_bitmap;
		
		DList dl_outside_alignments_cf2s;
		DList horiz_lines_cf2s;
		DList vert_lines_cf2s;
		DList dl_within_alignments_fragment_cf2s;
		
		Bitmap tbitmap;
	    Bitmap[] lnls;
	    Bitmap nolines;
		Bitmap hlines;
		Bitmap vlines;
		
		// The processing type is set before thresholding to a binary bitmap.
		bitmap.setImageProcessingType(0);
		tbitmap = bitmap.thresholdBitmap();
		
		// Big dark blobs are removed before extrema fitting, and their figures are kept for the
		// classifier.
		tbitmap = removeBigBlackBlobs(tbitmap);
		
		// Fills the static segment lists that the pairing call below reads.
		formTextLinesByExtremaAlignment(tbitmap);
		
		tls = formTextLinesFromTransitiveClosuresOfPairwiseUpperAndLowerLSegmentGroupings(
			m_upper_lsts, m_lower_lsts);
		
        m_text_lines = tls;
		
		cf2_to_tl_hashtable = new Hashtable<ConnectedFigure2, TextLine>();
        m_cf2_to_tl_hashtable = cf2_to_tl_hashtable;
		
		tl_to_cf2s_hashtable = assignConnectedFigure2sToTextLines(tls, m_ok_cf2s_filtered_al,
			cf2_to_tl_hashtable);
		
                m_tl_to_cf2s_hashtable = tl_to_cf2s_hashtable;
		
		clip_bboxes = buildTextLineClipBBoxes(tls, tl_to_cf2s_hashtable);
		
                m_cb = clip_bboxes;	
		
	    // A blank mask with the same size and origin as the input; clip boxes are painted in with
	    // 1.
	    aligned_text_mask =
		new Bitmap(0, bitmap.getWidth(), bitmap.getHeight(), bitmap
			.getX(), bitmap.getY());
                aligned_text_mask.renderIBoundingBoxesIntoBitmap(clip_bboxes, (byte) 1);

		aligned_text_mask_inverse = aligned_text_mask.notBinaryBitmap();
		// Removes text-region pixels so ruling-line detection sees only the rest of the page.
		tbitmap_no_aligned_text = Bitmap.andBinaryBitmaps(tbitmap, aligned_text_mask_inverse);
		
		lnls = linesNolinesSeparation(tbitmap_no_aligned_text, 100);
		
	    m_lnls = lnls;
	    nolines = lnls[0];
		hlines = lnls[1];
		vlines = lnls[2];
		// Pixels in both line bitmaps are kept only as horizontal lines.
		vlines = Bitmap.aAndNotBBinaryBitmaps(vlines, hlines);
		
		outside_alignments_nolines = Bitmap.andBinaryBitmaps(nolines, aligned_text_mask_inverse);

		// Dust boxes are painted over with 0 so dust is not read out as stray marks.
		outside_alignments_nolines.renderIBoundingBoxesIntoBitmap(m_dust_cf2s_filtered_al, (byte) 0);
		
		dl_outside_alignments_cf2s = ConnectedFigure2.readoutFiguresAsDList(
			outside_alignments_nolines, ConnectedFigure2.m_default_connectivity);
		m_outside_alignments_cf2s = Util.dListToArrayList(dl_outside_alignments_cf2s);
		
		// Parts of too-big figures that lie inside text regions are read out again as fragments.
		if (m_too_big_cf2s.size() > 0) {
			
			too_big_cf2s_bitmap = ConnectedFigure2.renderCF2sIntoBitmap(m_too_big_cf2s);
			
			within_alignments_too_big_bitmap =
				Bitmap.andBinaryBitmaps(too_big_cf2s_bitmap, aligned_text_mask);
			dl_within_alignments_fragment_cf2s =
				ConnectedFigure2.readoutFiguresAsDList(within_alignments_too_big_bitmap,
					ConnectedFigure2.m_default_connectivity);
			m_within_alignments_fragment_cf2s =
				Util.dListToArrayList(dl_within_alignments_fragment_cf2s);
		}
		else {
			m_within_alignments_fragment_cf2s = new ArrayList<ConnectedFigure2>();
		}
		
		horiz_lines_cf2s = ConnectedFigure2.readoutFiguresAsDList(hlines,
			ConnectedFigure2.m_default_connectivity);
		m_horiz_lines_cf2s_al = Util.dListToArrayList(horiz_lines_cf2s);
		
		vert_lines_cf2s = ConnectedFigure2.readoutFiguresAsDList(vlines,
			ConnectedFigure2.m_default_connectivity);
		m_vert_lines_cf2s_al = Util.dListToArrayList(vert_lines_cf2s);
		
		// accumulate the text line CF2s
		
		text_line_cf2s = (ArrayList<ConnectedFigure2>) m_textline_cf2s.clone();

		text_line_cf2s.addAll(m_within_alignments_fragment_cf2s);
		
		return text_line_cf2s;
		
	}
	

// lnls refers to "Lines - No-lines"

/**
 * @param bitmap
 * @param run_length
 * @return bitmaps: [0] without lines, [1] horizontal lines, [2] vertical lines, [3] the binary input
 */
	
    public static Bitmap[] linesNolinesSeparation(Bitmap bitmap, int run_length) {
		
		Bitmap[] result_bitmap_passer;
		Bitmap bitmap_copy;
		Bitmap horiz_lines;
		Bitmap vert_lines;
		Bitmap lines;
		Bitmap nolines;
		
		// Non-binary input is thresholded first, so the outputs are always binary.
		if (!(bitmap.getJiglImage() instanceof BinaryImage)) {
			bitmap = bitmap.thresholdBitmap();
		}
		
		result_bitmap_passer = new Bitmap[7];
		
		bitmap_copy = bitmap.duplicateBinaryBitmap();
		
// slightly repair dusty gaps
		
		bitmap_copy.dilate(Bitmap.mk_cross);
		
		horiz_lines = bitmap_copy.horizBlackRuns(run_length);
		
		// ANDing with the original keeps only real pixels of the runs found in the dilated copy.
		horiz_lines = Bitmap.andBinaryBitmaps(horiz_lines, bitmap);
		
		vert_lines = bitmap_copy.vertBlackRuns(run_length);
		vert_lines = Bitmap.andBinaryBitmaps(vert_lines, bitmap);
		
		lines = Bitmap.orBinaryBitmaps(horiz_lines, vert_lines);

		nolines = lines.notBinaryBitmap();
		
		// Everything in the input that is not a horizontal or vertical line; slots 4 to 6 of the
		// result stay null.
		nolines = Bitmap.andBinaryBitmaps(bitmap, nolines);
		
		result_bitmap_passer[0] = nolines;
		result_bitmap_passer[1] = horiz_lines;
		result_bitmap_passer[2] = vert_lines;
		result_bitmap_passer[3] = bitmap;

		return result_bitmap_passer;
    }

    public static Bitmap findBigBlackBlobs(Bitmap bitmap) {
	
		if (!(bitmap.getJiglImage() instanceof BinaryImage)) {
                    bitmap = bitmap.thresholdBitmap();
                }
		// Four reductions build a pyramid from fine to coarse.
		Bitmap thred1 = bitmap.thresholdReduce2(4);
		Bitmap thred2 = thred1.thresholdReduce2(4);
		Bitmap thred3 = thred2.thresholdReduce2(4);
		Bitmap thred4 = thred3.thresholdReduce2(4);

		// Each coarser level, dilated and expanded, masks the next finer one, so only dark areas
		// that last through all four reductions carry back to full size.
		thred4.dilate(Bitmap.mk_square);
		Bitmap thred4exp = thred4.expand2();
		thred4exp.dilate(Bitmap.mk_square);

		Bitmap thred3masked = Bitmap.andBinaryBitmaps(thred3, thred4exp);
		thred3masked.dilate(Bitmap.mk_square);
		Bitmap thred3exp = thred3masked.expand2();
		thred3exp.dilate(Bitmap.mk_square);

		Bitmap thred2masked = Bitmap.andBinaryBitmaps(thred2, thred3exp);
		thred2masked.dilate(Bitmap.mk_square);
		Bitmap thred2exp = thred2masked.expand2();
		thred2exp.dilate(Bitmap.mk_square);

		Bitmap thred1masked = Bitmap.andBinaryBitmaps(thred1, thred2exp);
		thred1masked.dilate(Bitmap.mk_square);
		Bitmap thred1exp = thred1masked.expand2();
		thred1exp.dilate(Bitmap.mk_square);

		// The final AND with the input keeps only real pixels under the propagated mask.
		Bitmap blobs = Bitmap.andBinaryBitmaps(bitmap, thred1exp);

		return blobs;
    }

    public static Bitmap removeBigBlackBlobs(Bitmap bitmap){
	
		Bitmap blob_bitmap = findBigBlackBlobs(bitmap);
		
		// Returns the input without blob pixels and records the blob figures in a static list.
		Bitmap blobs_removed_bitmap = Bitmap.aAndNotBBinaryBitmaps(bitmap, blob_bitmap);
		
	    DList bbblob_cf2s = ConnectedFigure2.readoutFiguresAsDList(blob_bitmap,
	    		ConnectedFigure2.m_default_connectivity);
		m_bbblob_cf2s_al = Util.dListToArrayList(bbblob_cf2s);
		
		return blobs_removed_bitmap;
    }


	/**
	 * @return feature vectors keyed by ConnectedFigure2
	 */
    public static Hashtable buildCF2ClassifierFeatures() {
		
		Hashtable hashtable = new Hashtable();
		ConnectedFigure2 cf2;;
		
	    double[] feature_vector;
		int width;
		int height;
		
		int hist_threshold;
		int[] cf2_width_hist_array;
		int[] cf2_height_hist_array;
		
		int i;
		
		// feature vector layout:
		// [0] crude text line, [1] maybe original line fragment, [2] usual width,
		// [3] usual height, [4] horizontal line, [5] vertical line, [6] big black blob
		
		cf2_width_hist_array =
			BoundingBox.histogramBoundingBoxesWidth(m_ok_cf2s_filtered_al,
				ConnectedFigure2.m_max_cf2_width_for_initial_text_finding);
		cf2_height_hist_array =
			BoundingBox.histogramBoundingBoxesHeight(m_ok_cf2s_filtered_al,
			ConnectedFigure2.m_max_cf2_height_for_initial_text_finding);
		
		// A width or height counts as usual when more than this fraction of the kept figures share
		// it.
		hist_threshold =
			(int) (m_ok_cf2s_filtered_al.size() * ConnectedFigure2.m_cf2_count_fraction_for_height_width_hist_threshold);
		
		for (i = 0; i < m_textline_cf2s.size(); i++) {
			
			cf2 = m_textline_cf2s.get(i);
		    feature_vector = new double[7];
			feature_vector[0] = 1.0;
			feature_vector[1] = 1.0;
			feature_vector[4] = 0.0;
			feature_vector[5] = 0.0;
			
			width = Fmath.round(cf2.getLR_X() - cf2.getUL_X());
			height = Fmath.round(cf2.getLR_Y() - cf2.getUL_Y());
			
			// Widths and heights are rounded to index the histograms; unset slots keep Java's zero
			// value, including [6] here.
			if (cf2_width_hist_array[width] > hist_threshold) {
				feature_vector[2] = 1.0;
			}
			
			if (cf2_height_hist_array[height] > hist_threshold) {
				feature_vector[3] = 1.0;
			}
			
			// A figure in several groups ends up with the vector of the last group, so the blob
			// group put last wins.
			hashtable.put(cf2, feature_vector);
                }

		for (i = 0; i < m_within_alignments_fragment_cf2s.size(); i++) {
			cf2 = m_within_alignments_fragment_cf2s.get(i);
		    feature_vector = new double[7];
			feature_vector[0] = 1.0;
			feature_vector[1] = 1.0;
			feature_vector[4] = 0.0;
			feature_vector[5] = 0.0;
			
			width = Fmath.round(cf2.getLR_X() - cf2.getUL_X());
			height = Fmath.round(cf2.getLR_Y() - cf2.getUL_Y());
			
			if (cf2_width_hist_array[width] > hist_threshold) {
				feature_vector[2] = 1.0;
			}
			
			if (cf2_height_hist_array[height] > hist_threshold) {
				feature_vector[3] = 1.0;
			}
			
			hashtable.put(cf2, feature_vector);
                }
		
		for (i = 0; i < m_outside_alignments_cf2s.size(); i++) {

			cf2 = m_outside_alignments_cf2s.get(i);
		    feature_vector = new double[7];
			feature_vector[0] = 0.0;
			feature_vector[1] = 0.0;
			feature_vector[4] = 0.0;
			feature_vector[5] = 0.0;
			
			width = Fmath.round(cf2.getLR_X() - cf2.getUL_X());
			height = Fmath.round(cf2.getLR_Y() - cf2.getUL_Y());

			// For figures outside aligned regions the index is bounds-checked, and sizes past the
			// histogram count as unusual.
			if (width < cf2_width_hist_array.length && cf2_width_hist_array[width] > hist_threshold) {
				feature_vector[2] = 1.0;
			}
			
			if (height < cf2_height_hist_array.length && cf2_height_hist_array[height] > hist_threshold) {
				feature_vector[3] = 1.0;
			}
			
			hashtable.put(cf2, feature_vector);
		}
		
		for (i = 0; i < m_horiz_lines_cf2s_al.size(); i++) {

			cf2 = m_horiz_lines_cf2s_al.get(i);
		    feature_vector = new double[7];
			feature_vector[0] = 0.0;
			feature_vector[1] = 0.0;
			feature_vector[2] = 0.0;
			feature_vector[3] = 0.0;
			feature_vector[4] = 1.0;
			feature_vector[5] = 0.0;
			
			hashtable.put(cf2, feature_vector);
                }
		
		for (i = 0; i < m_vert_lines_cf2s_al.size(); i++) {
			cf2 = m_vert_lines_cf2s_al.get(i);
		    feature_vector = new double[7];
			feature_vector[0] = 0.0;
			feature_vector[1] = 0.0;
			feature_vector[2] = 0.0;
			feature_vector[3] = 0.0;
			feature_vector[4] = 0.0;
			feature_vector[5] = 1.0;
			
			hashtable.put(cf2, feature_vector);
                }

		for (i = 0; i < m_bbblob_cf2s_al.size(); i++) {
			cf2 = m_bbblob_cf2s_al.get(i);
		    feature_vector = new double[7];
			feature_vector[0] = 0.0;
			feature_vector[1] = 0.0;
			feature_vector[2] = 0.0;
			feature_vector[3] = 0.0;
			feature_vector[4] = 0.0;
			feature_vector[5] = 0.0;
			feature_vector[6] = 1.0;
			
			hashtable.put(cf2, feature_vector);
		}

		return hashtable;
	}
	
	/**
	 * @param ht
	 */
    public static void showCrudeClassifications(Hashtable ht) {
		
		Enumeration e;
		
		ConnectedFigure2 cf2;
	    double[] feature_vector;
		
		e = ht.keys();
		while (e.hasMoreElements()) {
			cf2 = (ConnectedFigure2) e.nextElement();
			feature_vector = (double[]) ht.get(cf2);
			cf2.view(524288L, 0L);
		    // Line and blob figures are skipped after the first view call, as are figures whose
		    // features 0 to 3 add up to at least 2; only the rest get the second call.
		    if (feature_vector[4] >= 1.0){
			continue;
		    } else if (feature_vector[5] >= 1.0){
		    	continue;
		    } else if (feature_vector[6] >= 1.0){
		    	continue;
		    } else if (feature_vector[0]
					+ feature_vector[1]
					+ feature_vector[2]
					+ feature_vector[3] >= 2.0) {
			continue;
		    } else {
			cf2.view(0L, 0L);
		    }
		}
	}
	
	
	
    /**
     * Minimum height for the dominant-size search; it also becomes the global pairing separation.
     */
    public static int ms_min_text_height_to_consider_for_noise_cleanup = 10;
	
    public static void setMinTextHeightToConsiderForNoiseCleanup(int val) {
		ms_min_text_height_to_consider_for_noise_cleanup = val;
	}

    /**
     * The largest dominant character height times this ratio is the tallest component still
     * treated as a character.
     */
    public static double ms_dom_char_height_text_line_ratio_for_threshold = 2.5;

    public static void setDomCharHeightTextLineRatioForThreshold(double val) {
		ms_dom_char_height_text_line_ratio_for_threshold = val;
	}

    public static double getDomCharHeightTextLineRatioForThreshold() {
		return ms_dom_char_height_text_line_ratio_for_threshold;
	}
	
/**
 * @param bitmap
 * @return
 */
    public static ArrayList<ConnectedFigure2> attemptToExtractTextFromNoisyDocImage(Bitmap bitmap){
	
		ArrayList<ConnectedFigure2> result_char_cf2s;
	    ArrayList<ConnectedFigure2> initial_tl_cf2s;
		DList initial_tl_cf2s_dl;
		DList outside_alignments_cf2s_dl;
		DList[] size_filtered_outside_alignments_cf2s;
	    DList ok_size_filtered_outside_alignments_cf2s;
		DList ok_size_filtered_outside_alignments_cf2s_as_tos;
		ArrayList<ConnectedFigure2> ok_size_filtered_outside_alignments_cf2s_al;
		
		Point cf2_loc;
		TextLine text_line;
	    Enumeration cf2_enumeration;
		ConnectedFigure2 cf2;
	    Iterator<ConnectedFigure2> cf2_iterator;
		
	    double threshold_frac_from_peak = 0.1 ;
	    int min_width_to_consider = 6;
	    int max_width_to_consider = 60;
		
	    int min_height_to_consider = ms_min_text_height_to_consider_for_noise_cleanup;
	    int max_height_to_consider = 60;
		int[] wh_dominant_size_range;
		int dom_min_width;
		int dom_max_width;
		int dom_min_height;
		int dom_max_height;
		
		int estimated_char_width;
		int max_cc_height_to_be_char;
		
		result_char_cf2s = new ArrayList<ConnectedFigure2>();
		
		// Changes the global minimum pairing separation, which stays in effect for later calls.
		setMinUpperLowerPairingSeparation(ms_min_text_height_to_consider_for_noise_cleanup);
				
		initial_tl_cf2s = TextLine.extractCF2sForTextLines(bitmap);
		
		m_initial_tl_cf2s = initial_tl_cf2s;
		
        initial_tl_cf2s_dl = Util.arrayListToDList(initial_tl_cf2s);
		
		// The result holds the dominant minimum width, maximum width, minimum height and maximum
		// height, in that order.
		wh_dominant_size_range =
			TokenGeometry.determineIBBoxDominantDimensionRange(initial_tl_cf2s_dl,
				threshold_frac_from_peak, min_width_to_consider, max_width_to_consider,
				min_height_to_consider, max_height_to_consider);

	    dom_min_width = wh_dominant_size_range[0];
	    dom_max_width = wh_dominant_size_range[1];
		dom_min_height = wh_dominant_size_range[2];
		dom_max_height = wh_dominant_size_range[3];
		
		estimated_char_width = wh_dominant_size_range[1];
		
	    // Example: a dominant maximum height of 20 with ratio 2.5 gives 50.
	    max_cc_height_to_be_char =
			(int) (dom_max_height * ms_dom_char_height_text_line_ratio_for_threshold); // heuristic
		
		cf2_iterator = initial_tl_cf2s.iterator();
		
		while (cf2_iterator.hasNext()) {
			
			cf2 = cf2_iterator.next();
			
			text_line = m_cf2_to_tl_hashtable.get(cf2);
			
			// A figure without a line is kept if it is short enough; one with a line is kept if
			// its line is, so a tall line drops all its figures.
			if (text_line == null) {
				
				if (cf2.getBoundingBox().getHeight() <= max_cc_height_to_be_char){
                                    result_char_cf2s.add(cf2);
                                }

				continue;
				
			} 
			
			if (text_line.getBoundingBox().getHeight() <= max_cc_height_to_be_char){
                            result_char_cf2s.add(cf2);
                        }
			
		}
		
		m_first_result_char_cf2s = (ArrayList) result_char_cf2s.clone();
		
		outside_alignments_cf2s_dl = Util.arrayListToDList(m_outside_alignments_cf2s);
		
		// Element [0] holds outside figures within the size limits and [1] the rest.
		size_filtered_outside_alignments_cf2s = BoundingBox.filterIBBoxesBySizeTolAND(
			outside_alignments_cf2s_dl, 1.0f, dom_max_width * 4, dom_min_height,
			(int) (max_cc_height_to_be_char * 1.0));
		
	    m_size_filtered_outside_alignments_cf2s = size_filtered_outside_alignments_cf2s[0];
		m_wrong_size_filtered_outside_alignments_cf2s = size_filtered_outside_alignments_cf2s[1];
		
		ok_size_filtered_outside_alignments_cf2s = new DList();
		
		cf2_enumeration = size_filtered_outside_alignments_cf2s[0].elements();
		
	    while (cf2_enumeration.hasMoreElements()) {
			cf2 = (ConnectedFigure2) cf2_enumeration.nextElement();
			cf2_loc = cf2.getBoundingBox().getCenter();
			// A candidate is kept if its centre misses every too-big figure, or lies in a text
			// line, or it overlaps no too-big figure.
			if (!BoundingBox.locIsInIBBoxInList(cf2_loc, m_too_big_cf2s)) {
				ok_size_filtered_outside_alignments_cf2s.add(cf2);
				continue;
			    }
			if (BoundingBox.locIsInIBBoxInList(cf2_loc, m_text_lines)) {
				ok_size_filtered_outside_alignments_cf2s.add(cf2);
				continue;
			    }
			if (!ConnectedFigure2.doesCF2OverlapACF2InList(cf2,m_too_big_cf2s)) {
				ok_size_filtered_outside_alignments_cf2s.add(cf2);
			    }
		}
		
		m_ok_size_filtered_outside_alignments_cf2s = ok_size_filtered_outside_alignments_cf2s;
		
		ok_size_filtered_outside_alignments_cf2s_as_tos =
                    TextObject.convertConnectedFigure2sToTextObjects(ok_size_filtered_outside_alignments_cf2s,
                        Geometry.HORIZONTAL);
		// Kept outside figures become horizontal text objects grouped into extra lines.
		m_additional_text_lines =
			TextColumn.formTextLinesFromITextObjectsDL(ok_size_filtered_outside_alignments_cf2s_as_tos);

		// the wrongly sized cf2s are let back in only if they intersect one of the additional text lines
		
		m_ok_small_cf2s = new DList();
		
		cf2_enumeration = m_wrong_size_filtered_outside_alignments_cf2s.elements();
		
	    while (cf2_enumeration.hasMoreElements()) {
			cf2 = (ConnectedFigure2) cf2_enumeration.nextElement();
			
			// Wrongly sized figures are let back in only where they touch an extra line.
			if (BoundingBox.doesBoundingBoxIntersectIBBoxInList(cf2, m_additional_text_lines)) {
				m_ok_small_cf2s.add(cf2);
			}

			}	
		
		DebugOutput.println(2L, "estimated_char_width: "
			+ estimated_char_width);
		
	    ArrayList<ConnectedFigure2> ok_dust_filtered_cf2s_al = new ArrayList<ConnectedFigure2>();;
		// keep the dust cf2s that lie in or near a text line
		
	    cf2_iterator = m_dust_cf2s_filtered_al.iterator();
		while (cf2_iterator.hasNext()) {
			cf2 = cf2_iterator.next();
			
			cf2_loc = cf2.getBoundingBox().getCenter();
			
			// Dust counts when its centre lies within one estimated character width of a line box
			// or of an extra line's box.
			if (BoundingBox.locIsInIBBoxInList(cf2_loc, m_text_lines, estimated_char_width)) {
				ok_dust_filtered_cf2s_al.add(cf2);
			}
			if (BoundingBox.locIsInIBBoxInList(cf2_loc, m_additional_text_lines,
				estimated_char_width)) {
				ok_dust_filtered_cf2s_al.add(cf2);
			}
		}
		
		m_ok_dust_filtered_cf2s_al = ok_dust_filtered_cf2s_al;
		
        ok_size_filtered_outside_alignments_cf2s_al = Util.dListToArrayList(ok_size_filtered_outside_alignments_cf2s);
		
        // The result joins aligned figures, kept outside figures, kept dust and restored small
        // figures, in that order.
        result_char_cf2s.addAll(ok_size_filtered_outside_alignments_cf2s_al);
		
		result_char_cf2s.addAll(ok_dust_filtered_cf2s_al);

		result_char_cf2s.addAll(Util.dListToArrayList(m_ok_small_cf2s));
		
		m_result_char_cf2s = result_char_cf2s;
		
		return result_char_cf2s;
	}
	
    public static void describeAnalysisOfThisCF2(ConnectedFigure2 cf2) {
		
		// Reads every static list of the noisy-image run, so that run must have finished first.
		if (m_initial_tl_cf2s.contains(cf2)) {
			DebugOutput.println("TextLine.m_initial_tl_cf2s contains " + cf2.toString());
		}
		
		if (m_first_result_char_cf2s.contains(cf2)) {
			DebugOutput.println("TextLine.m_first_result_char_cf2s contains " + cf2.toString());
		}
		
		if (m_size_filtered_outside_alignments_cf2s.contains(cf2)) {
			DebugOutput.println("TextLine.m_size_filtered_outside_alignments_cf2s contains "
				+ cf2.toString());
		}
		
		if (m_wrong_size_filtered_outside_alignments_cf2s.contains(cf2)) {
			DebugOutput.println("TextLine.m_wrong_size_filtered_outside_alignments_cf2s contains "
				+ cf2.toString());
		}
		
		if (m_ok_size_filtered_outside_alignments_cf2s.contains(cf2)) {
			DebugOutput.println("TextLine.m_ok_size_filtered_outside_alignments_cf2s contains "
				+ cf2.toString());
		}
		
		if (m_dust_cf2s_filtered_al.contains(cf2)) {
			DebugOutput.println("TextLine.m_dust_cf2s_filtered_al contains " + cf2.toString());
		}
		
		if (m_ok_dust_filtered_cf2s_al.contains(cf2)) {
			DebugOutput.println("TextLine.m_ok_dust_filtered_cf2s_al contains " + cf2.toString());
		}
		
		if (m_result_char_cf2s.contains(cf2)) {
			DebugOutput.println("TextLine.m_result_char_cf2s contains " + cf2.toString());
		}
		
		if (m_textline_cf2s.contains(cf2)) {
			DebugOutput.println("TextLine.m_textline_cf2s contains " + cf2.toString());
		}
		
		if (m_outside_alignments_cf2s.contains(cf2)) {
			DebugOutput.println("TextLine.m_outside_alignments_cf2s contains " + cf2.toString());
		}
		
		if (m_within_alignments_fragment_cf2s.contains(cf2)) {
			DebugOutput.println("TextLine.m_within_alignments_fragment_cf2s contains "
				+ cf2.toString());
		}
		
		if (m_too_big_cf2s.contains(cf2)) {
			DebugOutput.println("TextLine.m_too_big_cf2s contains " + cf2.toString());
		}
		
		if (m_unassigned_cf2s.contains(cf2)) {
			DebugOutput.println("TextLine.m_unassigned_cf2s contains " + cf2.toString());
		}
		
		if (m_horiz_lines_cf2s_al.contains(cf2)) {
			DebugOutput.println("TextLine.m_horiz_lines_cf2s_al contains " + cf2.toString());
		}
		
		if (m_vert_lines_cf2s_al.contains(cf2)) {
			DebugOutput.println("TextLine.m_vert_lines_cf2s_al contains " + cf2.toString());
		}
		
		if (m_bbblob_cf2s_al.contains(cf2)) {
			DebugOutput.println("TextLine.m_bbblob_cf2s_al contains " + cf2.toString());
		}
		
	}
    @Override
    public String constructXMLString(int indent) {
	
	String final_string = "";
	
	String to_string = "";
	String bbox_string = "";

	// The line's text is escaped for HTML before going into the attribute.
	final_string = new String(Util.getNSpacesString(indent) + "<TextLine "
				  + "text=\"" + Util.cleanupStringForHTML(getText()) + "\">\n");
	
	bbox_string = getBoundingBox().constructXMLString(indent + 2);
	final_string += bbox_string;
	
	final_string += (new String(Util.getNSpacesString(indent+2) + "<TextObjects>\n"));
	
	// Each support object must be a TextObject; the objects are nested two levels deeper than the
	// line tag.
	DList tos = getSupportTOs();
	Enumeration to_iterator = tos.elements();
	while (to_iterator.hasMoreElements()){
            TextObject to = (TextObject) to_iterator.nextElement();
	    to_string = to.constructXMLString(indent+4);
	    final_string += to_string;
	}
	
	final_string += (new String(Util.getNSpacesString(indent+2) + "</TextObjects>\n"));
	final_string += (new String(Util.getNSpacesString(indent) + "</TextLine>\n"));
	
	return final_string;
    }

    public static TextLine parseTextLineFromDOMNode(Node tl_node) {


    	TextLine tl = null;
    	BoundingBox bbox = null;
    	ArrayList<Node> tl_node_child_bbox_nodes;
    	ArrayList<Node> tl_node_child_tos_nodes;
    	Node tl_node_child_tos_node;
    	ArrayList<Node> tos_node_child_to_nodes;
    	Node bbox_node;
    	ArrayList<TextObject> tos = null;
    	
    	DOMUtils.getNodeAttributeOfName(tl_node, "text");
    	
    	//try to get the bbox child node, in order be able to use it
    	tl_node_child_bbox_nodes = DOMUtils.getChildNodesOfTagName(tl_node, "BBox");
    	// Only the first BBox child is used.
    	if (tl_node_child_bbox_nodes.size() > 0){
    		//only the first bbox child node is checked
    		bbox_node = tl_node_child_bbox_nodes.get(0);
    		//parse the bbox node
    		bbox = BoundingBox.parseBoundingBoxFromDOMNode(bbox_node);
    	}
    	
    	//get the TextObjects child node, if available
    	tl_node_child_tos_nodes = DOMUtils.getChildNodesOfTagName(tl_node, "TextObjects");
    	// Only the first TextObjects child is read, and its TextObject children become the line's
    	// objects.
    	if (tl_node_child_tos_nodes.size() > 0){
    		//only the first child node is checked
    		tl_node_child_tos_node = tl_node_child_tos_nodes.get(0);
    	
    		//get all TextObject nodes that are children of this Textobjects node
    		tos_node_child_to_nodes =  DOMUtils.getChildNodesOfTagName(tl_node_child_tos_node, "TextObject");
    	
    		//parse the nodes and create text objects from them
    		tos = TextObject.parseTextObjectstFromDOMNodes(tos_node_child_to_nodes);
    	}
    	
    	//create the new TextLine from the set of parsed TextObjects
    	tl = new TextLine(tos);
    	
    	//if we have a parsed bbox, use it on the new object
    	//in preference to the one derived from the set of text objects
    	if (bbox != null){
    		// A parsed box replaces the one computed from the objects.
    		tl.setBoundingBox(bbox);
    	}
    	
    	return tl;
    }
    
    public static ArrayList<TextLine> parseTextLinesFromDOMNodes(ArrayList<Node> tl_nodes){
	    ArrayList<TextLine> tls = new ArrayList<TextLine>();
    	Iterator<Node> node_iterator = tl_nodes.iterator();
    	
    	Node tl_node;
    	TextLine tl;
    	
    	while(node_iterator.hasNext()){
    		tl_node = node_iterator.next();
    		tl = TextLine.parseTextLineFromDOMNode(tl_node);
    		// Null results are left out of the list.
    		if (tl != null){
    			tls.add(tl);
    		}
    	}
    	
    	return tls;
    }


}
