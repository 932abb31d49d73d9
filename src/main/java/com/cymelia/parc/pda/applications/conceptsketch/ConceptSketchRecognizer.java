/*
 * Turns pen input into a hierarchy of recognized sketch structure and answers editing requests
 * that name strokes by id. run drains the input StrokeQueue into PenDots and corner-broken
 * PenStrokes, sends them to the output queue and groups them into TextObject hypotheses.
 * performStructureRecognitionOnPreprocessedStrokes then builds junctions, wedges, arrowheads,
 * connectors, closed paths, text fields and NLNode/NLLink objects, and picks a consistent set by
 * branch-and-bound search. Every step shares the atom set m_primary_object_hs, the id table
 * m_object_hashtable and paired hypothesis lists whose "newly added" half each structure pass
 * consumes and clears, so preinterpretation must come first. Selection, scratch-out, deletion,
 * formalizing and roughening read and rewrite that same state.
 */
package com.cymelia.parc.pda.applications.conceptsketch;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.TextColumnCluster;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.customizer.conceptsketch.CS_Controller;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CurvilinearConnector;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.IClosedPathObject;
import com.cymelia.parc.pda.tokens.ICurvilinearConnectorTerminator;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.IPenStrokeOrDot;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolygonGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolylineGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.tokens.TextObject;
import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.Arrowhead;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.JunctionObject;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.tokens.ClosedPathGroup;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.tokens.graphicObjects.ArcGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.ArrowheadGraphicObject;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.tokens.IAlternativeSupport;
import com.cymelia.parc.pda.tokens.graphicObjects.ClosedGraphicObject;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.tokens.IScore;
import java.util.Stack;
import com.cymelia.parc.pda.relations.CornerAssertionLink;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.Wedge;
import java.util.Iterator;

/**
 * Holds all recognition state for one canvas and is both the IConceptSketchRecognizer the UI calls
 * and a Runnable, so a full preinterpret-then-recognize pass can run on its own thread. Most
 * hypothesis kinds are kept as two lists: every live hypothesis, and the ones added or touched
 * since the last structure pass, which that pass reads and then resets to empty.
 */
public class ConceptSketchRecognizer extends PPDRoot implements IConceptSketchRecognizer, Runnable {
	/**
	 * Every current text grouping hypothesis. Incoming strokes and dots are scored against each
	 * TextObject here. After formalizing, swapRecognizerHypothesesRoles can also put a
	 * StringGraphicObject into this list, which is why removePrimaryObject strips string graphic
	 * objects from it.
	 */
	public DList m_text_object_hypotheses = new DList();

	/**
	 * Text objects created or enlarged since the last structure pass; handwriting recognition and
	 * the pairing with closed paths and connectors run only over these, and the list is emptied at
	 * the end of each pass.
	 */
	public DList m_newly_touched_text_object_hypotheses = new DList();

	/**
	 * Text fields (text lines, columns or single text objects) found inside closed paths by
	 * createITextFieldGroupsForEnclosedObjects.
	 */
	public DList m_itext_field_hypotheses = new DList();

	/**
	 * Text fields created during the current structure pass; merged with the newly touched text
	 * objects to form the "new" side of the node and link pairings.
	 */
	public DList m_newly_added_itext_field_hypotheses = new DList();

	/**
	 * All closed path hypotheses; formalizing swaps a ClosedPathObject here for its
	 * ClosedGraphicObject counterpart and roughening swaps it back.
	 */
	public DList m_closed_path_object_hypotheses = new DList();

	/**
	 * Closed paths found in the current pass; tellCPOsAboutStrokesTheyEnclose and the text field
	 * search run only on these.
	 */
	public DList m_newly_added_closed_path_object_hypotheses = new DList();

	/**
	 * All arrowhead hypotheses, found from wedges and nearby shaft ends.
	 */
	public DList m_arrowhead_hypotheses = new DList();

	/**
	 * Arrowheads found in the current pass; only these are tacked onto curvilinear connectors, so
	 * each arrowhead is offered to the connectors once.
	 */
	public DList m_newly_added_arrowhead_hypotheses = new DList();

	/**
	 * Spatial index of the EndTokens of curvilinear atoms. Junction building looks up ends near
	 * each new end here, and removePrimaryObject takes a removed stroke's ends out so they stop
	 * joining junctions.
	 */
	public SSBlackboard m_end_bb;

	/**
	 * Canvas size handed in by the constructor.
	 */
	public int m_canvas_width;

	public int m_canvas_height;

	/**
	 * Pen paths shorter than this become PenDots, the rest PenStrokes. The test is strict, so a
	 * path of length 3.2 is a dot and one of exactly 4.0 is a stroke.
	 */
	public static final float ms_f_SHORTLINECUTOFF = 4.0F;

	public static final float ms_f_SELECTIONCUTOFF = 4.0F;

	/**
	 * A tap must lie within this distance of an object's bounding box before the object is
	 * considered at all, and within it of the object itself for ordinary ink.
	 */
	public static final float ms_f_INKSCRIBESELECTDISTANCE = 8.0F;

	/**
	 * Looser distance for graphic objects in getObjectUnderPoint; it only applies after the
	 * bounding-box prefilter, which still uses ms_f_INKSCRIBESELECTDISTANCE.
	 */
	public static final float ms_f_GRAPHIC_OBJECT_INKSCRIBESELECTDISTANCE = 30.0F;

	public static final float ms_f_STRING_GRAPHIC_OBJECT_INKSCRIBESELECTDISTANCE = 30.0F;

	/**
	 * Handed to PenStroke.setMinPathLength once in the constructor; that setting is static, so it
	 * is shared by every stroke in the process.
	 */
	public static final float DEFAULT_MIN_PATH_LENGTH = 5.0F;

	/**
	 * Minimum spacing handed to PenStroke.cleanUpIPSODsPenPaths when raw pen paths are tidied
	 * before grouping.
	 */
	public static final float MIN_INTERPOINT_DISTANCE = 10.0F;

	/**
	 * A right angle in radians.
	 */
	public static final float IDEAL_CORNER_ANGLE = 1.5707964F;

	/**
	 * The atoms currently on the canvas: pen strokes, pen dots and formal graphic objects that
	 * replaced informal groups. Selection, scratch-out, closed path search, connector search and
	 * the acceptance search all draw from this set.
	 */
	public HashSet m_primary_object_hs;

	/**
	 * Atoms moved aside by formalizing or roughening, so their informal or formal counterparts can
	 * be restored later; ejectGroups also cleans obsolete groups out of their selectables.
	 */
	public HashSet m_alternate_primary_object_hs;

	/**
	 * Maps the ids the UI uses to objects: a pen path id for strokes and dots, getId() for graphic
	 * objects. Entries are added in addPrimaryObject and when formal objects are created; removing
	 * an object from the primary set leaves its entry in place, so its id still resolves.
	 */
	public Hashtable m_object_hashtable;

	/**
	 * The current selection; setSelectedObjects stores the caller's list itself rather than a
	 * copy.
	 */
	public DList m_selected_objects_list;

	public StrokeQueue m_input_stroke_queue;

	public StrokeQueue m_output_stroke_queue;

	/**
	 * Process-wide flag shared by all recognizer instances, read and written only through the
	 * static accessors below.
	 */
	public static boolean m_running_status = false;

	/**
	 * Read before preinterpretation and structure recognition; a value above 1 makes both log a
	 * warning first.
	 */
	public static int m_running_status_counter = 0;

	/**
	 * Told through setOkToCallRecognizer(true) once run finishes a full pass.
	 */
	public CS_Controller m_cs_controller;

	/**
	 * The newest pen stroke or dot, i.e. the end of the doubly linked chain of strokes and dots in
	 * arrival order; corner breaking replaces it with the last piece when the newest stroke is
	 * split.
	 */
	public IPenStrokeOrDot m_last_accepted_pen_stroke_or_dot;

	/**
	 * Fraction of a partly enclosed stroke's points that must fall inside a lasso for the stroke
	 * to count as enclosed.
	 */
	public static final double m_inside_points_to_be_considered_enclosed_threshold = 0.9;

	/**
	 * The queues are kept by reference: run drains inputQueue and every accepted stroke or dot is
	 * appended to outputQueue.
	 */
	public ConceptSketchRecognizer(StrokeQueue inputQueue, StrokeQueue outputQueue, int canvas_width,
			int canvas_height) {
		m_input_stroke_queue = inputQueue;
		m_output_stroke_queue = outputQueue;
		m_canvas_width = canvas_width;
		m_canvas_height = canvas_height;
		// initialize must come before any recognition call, since it creates the primary set, id
		// table and end blackboard that everything else uses.
		initialize();
		PenStroke.setMinPathLength(DEFAULT_MIN_PATH_LENGTH);
	}

	/**
	 * Creates the atom set, id table, selection and end blackboard. The token-geometry and
	 * text-column settings are static, so they apply to every recognizer in the process.
	 * Hypothesis lists are left alone here; resetGroups clears those.
	 */
	public void initialize() {
		m_primary_object_hs = new HashSet(); // set of RufConcreteObjects
		m_alternate_primary_object_hs = new HashSet(); // set of RufConcreteObjects
		// 200 is only the table's initial capacity; it grows as more ids are added.
		m_object_hashtable = new Hashtable(200);
		m_selected_objects_list = new DList();
		m_end_bb = new SSBlackboard(3000, 2000);
		TokenGeometry.setSmallestFeatureSize(10.0f);
		TextColumnCluster.setColumnClusterParametersForHandwrittenText();
	}

	/**
	 * The order matters: preinterpretation fills the newly added stroke and text lists that
	 * structure recognition consumes, and the controller is told only after both have finished.
	 */
	@Override
	public void run() {
		preInterpretStrokesInInputStrokeQueue();
		performStructureRecognitionOnPreprocessedStrokes();
		m_cs_controller.setOkToCallRecognizer(true);
	}

	public void setCSController(CS_Controller cs_controller) {
		m_cs_controller = cs_controller;
	}

	public static boolean getRunningStatus() {
		return m_running_status;
	}

	public static int getRunningStatusCounter() {
		return m_running_status_counter;
	}

	public static void setRunningStatusFlag(boolean val) {
		m_running_status = val;
	}

	/**
	 * Drains every pen path waiting in the input queue, turns each into a dot or stroke, links it
	 * into the arrival-order chain and queues it; only after the queue is empty does
	 * preInterpretIPSODsInQueue clean and group the batch in arrival order.
	 */
	@Override
	public void preInterpretStrokesInInputStrokeQueue() {
		// A counter above 1 means another pass is reported as running; it is logged but the pass
		// still goes ahead.
		if (m_running_status_counter > 1) {
			DebugOutput.println(" called preinterpret with running status counter " + m_running_status_counter);
			s.pause();
		}

		// short paths become dots, longer ones strokes
		while (m_input_stroke_queue.hasPenPaths()) {
			PenPath incoming_pen_path = m_input_stroke_queue.getNextPenPath();
			if (incoming_pen_path.getPathLength() < ms_f_SHORTLINECUTOFF) {
				acceptIncomingPenPathAsPenDot(incoming_pen_path);
			} else {
				acceptIncomingPenPathAsPenStroke(incoming_pen_path);
			}
		}
		preInterpretIPSODsInQueue();
	}

	/**
	 * Wraps a short path as a PenDot. The incoming path's parent id is copied onto the dot's own
	 * pen path, so the output queue reports the dot under the same source path as its input.
	 */
	public void acceptIncomingPenPathAsPenDot(PenPath incoming_pen_path) {
		PenDot pen_dot = new PenDot(incoming_pen_path);
		PenPath pen_path = pen_dot.getPenPath();
		pen_path.setParentPathId(incoming_pen_path.getParentPathId());
		// Linking happens before queuing so the dot already knows its neighbours when grouping
		// runs.
		linkNextPenStrokeOrDotInSequence(pen_dot);
		DebugOutput.println("pen_dot added " + pen_dot.toString());
		addIPSODToInterpretationQueue(pen_dot);
	}

	/**
	 * No parent id is set here; putPenStrokesInOutputStrokeQueue stamps the source stroke's parent
	 * id onto every piece sent out.
	 */
	public void acceptIncomingPenPathAsPenStroke(PenPath incoming_pen_path) {
		PenStroke pen_stroke = new PenStroke(incoming_pen_path);
		linkNextPenStrokeOrDotInSequence(pen_stroke);
		addIPSODToInterpretationQueue(pen_stroke);
	}

	/**
	 * Appends ipsod to the arrival-order chain. The first stroke or dot ever accepted has no
	 * previous link; every later one is linked both ways to the one before it.
	 */
	public void linkNextPenStrokeOrDotInSequence(IPenStrokeOrDot ipsod) {
		if (m_last_accepted_pen_stroke_or_dot != null) {
			m_last_accepted_pen_stroke_or_dot.setFollowingPenStrokeOrDot(ipsod);
			ipsod.setPreviousPenStrokeOrDot(m_last_accepted_pen_stroke_or_dot);
		}
		m_last_accepted_pen_stroke_or_dot = ipsod;
	}

	/**
	 * Sends the dot's path out and registers the dot as a primary atom, which also indexes it by
	 * its pen path id for later lookups.
	 */
	public void putPenDotInOutputStrokeQueue(PenDot pen_dot) {
		PenPath pen_path = pen_dot.getPenPath();
		m_output_stroke_queue.addPenPath(pen_path);
		addPrimaryObject(pen_dot);
	}

	/**
	 * Each piece of a broken-up stroke gets the source stroke's parent path id before output, so
	 * all pieces of one drawn stroke report the same parent. Each piece also becomes a primary
	 * atom keyed by its own path id.
	 */
	public void putPenStrokesInOutputStrokeQueue(PenStroke source_ps, DList ps_list) {
		Enumeration ps_iterator = ps_list.elements();

		int source_parent_id = source_ps.getPenPath().getParentPathId();

		while (ps_iterator.hasMoreElements()) {
			PenStroke ps = (PenStroke) ps_iterator.nextElement();
			PenPath pen_path = ps.getPenPath();
			pen_path.setParentPathId(source_parent_id);
			m_output_stroke_queue.addPenPath(pen_path);
			addPrimaryObject(ps);
		}
	}

	// ----------------------------------------------selectPath
	// ----------------------------------------------

	@Override
	public int[] selectPath(Path path) {
		// Lasso selection: the drawn path becomes a polygon and the primary atoms inside it are
		// added to the existing selection, so repeated lassos accumulate. A lasso that catches
		// nothing returns null and leaves the selection as it was.
		Polygon select_polygon = new Polygon(path);
		// could be made faster by looking only at objects that are on the fringe of
		// the view
		// or intersect with the view boundary

		DList enclosed_object_list = Util.hashSetToDList(getAtomsEnclosedByPolygon(select_polygon, m_primary_object_hs));

		if (enclosed_object_list == null || enclosed_object_list.size() == 0) {
			return null;
		}

		// The union keeps earlier selections; the id array follows the order of the merged list.
		DList new_selected_objects_list = Util.setUnion(enclosed_object_list,
				getSelectedObjects()); // union of enclosed and
		// previously-selected objects
		setSelectedObjects(new_selected_objects_list);
		int id_array[] = buildIdArrayForObjects(new_selected_objects_list);
		return id_array;
	}

	/**
	 * Returns the atoms of atom_hs the polygon encloses. An atom whose bounding box lies wholly
	 * inside always counts. One that only reaches into the polygon's bounding box counts if: a
	 * stroke has more than 0.9 of its points inside; a dot's point is inside; it is an ICutCopy; a
	 * polygon or polyline graphic's path is enclosed. Other graphic objects never count when
	 * partly enclosed. Objects that are not IBoundingBox are skipped.
	 */
	public HashSet getAtomsEnclosedByPolygon(Polygon select_polygon, HashSet atom_hs) {
		Iterator atom_iterator;

		Object atom;
		DList cpo_support_atoms = null;
		// Local switch for the debug printing below.
		boolean tell = false;

		HashSet returnObjects = new HashSet();
		atom_iterator = atom_hs.iterator();
		while (atom_iterator.hasNext()) {
			atom = atom_iterator.next();

			if (!(atom instanceof IBoundingBox))
				continue;
			IBoundingBox ibb = (IBoundingBox) atom;
			if (select_polygon.polygonEnclosesBBox_p(ibb.getBoundingBox())) {
				returnObjects.add(ibb);
				if (tell) {
					DebugOutput.println("ok ibbox");
				}
			} else if (((PPDRoot) ibb).isPartlyIn(select_polygon.getBoundingBox()) != 0) {
				// could be more sophisticated and get fraction of area enclosed
				if (ibb instanceof PenStroke) {
					// compare the stroke's points inside and outside the polygon
					PenPath pen_path = ((PenStroke) ibb).getPenPath();
					Enumeration iterator2 = pen_path.elements();
					PenPoint pp;
					int number_pts_in = 0;
					int number_pts_out = 0;
					while (iterator2.hasMoreElements()) {
						pp = (PenPoint) iterator2.nextElement();
						if (select_polygon.polygonEnclosesPoint_p(pp)) {
							number_pts_in++;
						} else {
							number_pts_out++;
						}
					}
					if (tell)
						DebugOutput.println("num_pts_in: " + number_pts_in + " num_pts_out: " + number_pts_out);
					// Passes when more than 0.9 of the points are inside: 10 in and 1 out gives
					// 0.91 and is enclosed, 9 in and 1 out gives 0.9 and is not. With no outside
					// points the fraction is 1, which passes, while 0 in and 0 out gives NaN,
					// which fails.
					if (((double) number_pts_in) / ((double) (number_pts_in + number_pts_out)) > m_inside_points_to_be_considered_enclosed_threshold) {
						returnObjects.add(ibb);
					}
				} else if (ibb instanceof PenDot) {
					// dot - check if center is in
					PenPoint pen_point = ((PenDot) ibb).getPenPoint();
					if (select_polygon.polygonEnclosesPoint_p(pen_point)) {
						returnObjects.add(ibb);
					}
				} else if (ibb instanceof ICutCopy) {
					returnObjects.add(ibb);
				} else if (ibb instanceof PolygonGraphicObject) {
					PolygonGraphicObject pgo = (PolygonGraphicObject) ibb;
					if (select_polygon.polygonEnclosesPath_p(pgo.getPolygon())) {
						returnObjects.add(pgo);
					}
				} else if (ibb instanceof PolylineGraphicObject) {
					PolylineGraphicObject plgo = (PolylineGraphicObject) ibb;
					if (select_polygon.polygonEnclosesPath_p(plgo.getPath())) {
						returnObjects.add(plgo);
					}
				} else if (ibb instanceof GraphicObject) {
					// don't enclose graphic object
				} else {
					if (tell)
						DebugOutput.println(" failed to get accepted");
				}
			}
		}
		return returnObjects;
	}

	// ----------------------------------------------selectTap
	// ----------------------------------------------

	public Point m_last_tap_point = null;

	/**
	 * Two taps closer than this are treated as taps on the same place, which cycles the tapped
	 * object's selection levels rather than adding a new group.
	 */
	public static double m_repeat_tap_distance_tolerance = 18.0;

	/**
	 * The object found under the most recent tap, or null when the tap hit nothing.
	 */
	public static RufObject m_last_nearby_object;

	/**
	 * Snapshot of the selection as it stood before the tapped object's group was added. Cycling
	 * replaces only the part after this snapshot, so earlier groups stay selected.
	 */
	public DList m_previously_selected_objects = new DList();

	/**
	 * Tap selection with three cases. Tapping empty space clears everything and returns null.
	 * After any other operation, a tap selects the first selection option of the nearest object.
	 * After a selection, a tap farther than 18 from the last one keeps the selection and adds that
	 * object's first option; a tap within 18 swaps in its next option. Example: tap A, then tap B
	 * 40 away gives A's group plus B's; tapping B again nearby gives A's group plus B's next
	 * level.
	 */
	@Override
	public int[] selectTap(Point tap_point, boolean b_last_operation_was_select_objects) {
		RufConcreteObject nearby_object = getObjectUnderPoint(tap_point, m_primary_object_hs);
		m_last_nearby_object = nearby_object;
		// proposal for selection algorithm on taps: tap selects hierarchical
		// objects
		// rifle through the whole list if you tap again. if you tap at a
		// different
		// location, start over but save the selection so if you tap at the same
		// place, you can extend the selection with another level

		if (nearby_object == null) {
			// start afresh, clearing this report's selections if any
			DebugOutput.println("Tap Clear");
			m_last_tap_point = null;
			m_previously_selected_objects = new DList();
			deselectAll();
			return null;
		}

		if (!b_last_operation_was_select_objects) {
			// start afresh, clearing this report's selections if any, and setting
			// this up as the previous point tapped
			DebugOutput.println("Tap new");
			nearby_object.resetCurrentSelectionIndex();
			DList group_selections = nearby_object.getNextSelectionOption();
			setSelectedObjects(group_selections);
			m_previously_selected_objects = new DList();
			m_last_tap_point = tap_point;
		} else if (m_last_tap_point == null
				|| Geometry.twoPointDistance(tap_point, m_last_tap_point) > m_repeat_tap_distance_tolerance) {
			// keep the current selection and add the group of the newly tapped
			// object to it
			DebugOutput.println("Tap add");
			// The clone matters because setSelectedObjects stores lists by reference; without it
			// the snapshot would change with the selection.
			m_previously_selected_objects = (DList) m_selected_objects_list.clone();
			DebugOutput.println("new m_previously_selected_objects : ");
			Util.printRawList(m_previously_selected_objects);
			nearby_object.resetCurrentSelectionIndex();
			DList group_selections = nearby_object.getNextSelectionOption();
			setSelectedObjects(Util.append(m_previously_selected_objects, group_selections));
			m_last_tap_point = tap_point;
		} else {
			// extending the selected group set with an equivalent level of
			// hierarchy group
			DList group_selections = nearby_object.getNextSelectionOption();

			setSelectedObjects(Util.append(m_previously_selected_objects, group_selections));
		}
		return buildIdArrayForObjects(m_selected_objects_list);
	}

	/**
	 * Returns the candidate nearest the tap, or null. A candidate must first have its bounding box
	 * within 8 of the tap (coordinates truncated to int), then be within 30 of its own distance
	 * measure if it is a graphic object, or within 8 otherwise. Ties keep whichever the HashSet
	 * yields first. Every candidate must be an IBoundingBox and the result a RufConcreteObject.
	 */
	public RufConcreteObject getObjectUnderPoint(Point tap_point, HashSet candidate_object_hs) {
		Iterator iterator;
		IBoundingBox ibb;
		IBoundingBox best_ibb = null;
		// A large starting distance so the first qualifying object always becomes the best.
		float best_distance = (float) 1e6;

		if (candidate_object_hs == null) {
			return null;
		}

		iterator = candidate_object_hs.iterator();
		while (iterator.hasNext()) {
			ibb = (IBoundingBox) iterator.next();
			if (ibb.getBoundingBox().distanceTo((int) tap_point.getXf(), (int) tap_point.getYf()) > ms_f_INKSCRIBESELECTDISTANCE)
				continue;
			float this_distance = ibb.distanceTo(tap_point.getXf(), tap_point.getYf());

			// bigger distance tolerance for graphic objects because they are
			// bigger

			if ((ibb instanceof StringGraphicObject)
					&& (this_distance < ms_f_STRING_GRAPHIC_OBJECT_INKSCRIBESELECTDISTANCE)
					|| ((ibb instanceof GraphicObject) && (this_distance < ms_f_GRAPHIC_OBJECT_INKSCRIBESELECTDISTANCE)) ||
					(this_distance < ms_f_INKSCRIBESELECTDISTANCE)) {
				if (this_distance < best_distance) {
					best_distance = this_distance;
					best_ibb = ibb;
				}
			}
		}
		return (RufConcreteObject) best_ibb;
	}

	// ----------------------------------------------scratchOut
	// ----------------------------------------------

	@Override
	public int[] scratchOut(PenPath scratchout_path) {
		// check for overlap between every stroke and the convex hull instead
		// of the actual scratchout path, which is more efficient.

		Polygon scratchout_path_convex_hull = Geometry.figureConvexHullOfPoints(scratchout_path.getPointList());
		// The hull is convex, which getAtomsIntersectingPolygon relies on when it calls
		// intersectConvexPolygons.
		DList atoms_intersecting_scratchout_path = getAtomsIntersectingPolygon(scratchout_path_convex_hull);
		HashSet partially_supported_ros = RufObject
				.gatherROsSupportedByRufObjectsUpwardRecursively(atoms_intersecting_scratchout_path);
		// include atomic rufobjects in delete set
		partially_supported_ros.addAll(Util.dListToHashSet(atoms_intersecting_scratchout_path));

		// select objects that have descriptions in terms of certain allowable types

		HashSet deletable_type_ros = new HashSet();
		Iterator ro_iterator;
		RufObject ro;

		ro_iterator = partially_supported_ros.iterator();
		while (ro_iterator.hasNext()) {
			ro = (RufObject) ro_iterator.next();

			// deletable: atomic objects, text objects, closed path objects
			// and curvilinear connectors

			if (ro.getIsAtomic() || ro instanceof ITextObject || ro instanceof IClosedPathObject
					|| ro instanceof CurvilinearConnector) {

				deletable_type_ros.add(ro);
			}

		}

		DList selected_atoms = Util.hashSetToDList(RufObject.collectROsSupportAtoms(deletable_type_ros));

		int[] atom_id_array = buildIdArrayForObjects(selected_atoms);

		DebugOutput.println("selected_atoms:");
		Util.printRawList(selected_atoms);

		return atom_id_array;

	}

	/**
	 * Tests each primary atom against a convex polygon. Strokes need a bounding-box overlap and
	 * then a real crossing of their path; polygon graphics need their outline to meet the polygon;
	 * dots need their point inside; any other bounding-box object counts on box overlap alone.
	 */
	public DList getAtomsIntersectingPolygon(Polygon test_polygon) {
		DList return_objects = new DList();
		Object object;
		Iterator iterator = m_primary_object_hs.iterator();
		while (iterator.hasNext()) {
			object = iterator.next();
			if (object instanceof PenStroke) {
				PenPath pen_path = ((PenStroke) object).getPenPath();
				IBoundingBox ibb = (IBoundingBox) object;
				// first, do a fast check to see if bounding boxes intersect
				Polygon ibb_polygon = new Polygon(ibb);
				// The box test is a cheap filter; only strokes that pass it get the
				// path-against-polygon test.
				if (Polygon.intersectConvexPolygons(test_polygon, ibb_polygon) != null) { // there is a bbox
					if (test_polygon.polygonIntersectsPath_p(pen_path)) {
						return_objects.add(object);
					}
				}
			} else if (object instanceof PolygonGraphicObject) {
				PolygonGraphicObject pgo = (PolygonGraphicObject) object;
				if (test_polygon.polygonIntersectsPath_p(pgo.getPolygon())) {
					return_objects.add(object);
				}
			} else if (object instanceof PenDot) {
				// dot - check if center is in
				PenPoint pen_point = ((PenDot) object).getPenPoint();
				if (test_polygon.polygonEnclosesPoint_p(pen_point)) {
					return_objects.add(object);
				}
			} else if (object instanceof IBoundingBox) {
				IBoundingBox ibb = (IBoundingBox) object;
				Polygon ibb_polygon = new Polygon(ibb);
				if (Polygon.intersectConvexPolygons(test_polygon, ibb_polygon) != null) {
					return_objects.add(object);
				}
			}
		}
		return return_objects;

	}

	// ----------------------------------------------deletePaths
	// ----------------------------------------------

	@Override
	public int[] deletePaths(int[] stroke_ids) {
		// Deletes the given atoms and anything built on them. The selection is cleared first, the
		// atoms leave the primary set (dropping their ends from the blackboard), every group
		// supported even partly by them is ejected, and recognition runs again over what remains.
		// The input ids are returned unchanged.
		deselectAll(); // clear selection
		// Ids unknown to the id table come back as null entries in this list.
		DList deleted_atom_list = lookupObjectsForIds(stroke_ids);
		DebugOutput.println("Recognizer deletePaths  deleted_atom_list: ");
		Util.printRawList(deleted_atom_list);

		removePrimaryObjects(deleted_atom_list);
		HashSet at_all_supported_ros = RufObject
				.gatherROsSupportedByRufObjectsUpwardRecursively(deleted_atom_list);
		ejectGroups(Util.hashSetToDList(at_all_supported_ros));
		HashSet remaining_primary_objects = getPrimaryObjects();
		HashSet at_all_supported_remaining_ros = RufObject
				.gatherROsSupportedByRufObjectsUpwardRecursively(remaining_primary_objects);
		HashSet fully_supported_ramaining_ros = RufObject
				.gatherROsFullySupportedByAtoms(remaining_primary_objects);
		// Groups reachable upward from the remaining atoms should all be fully supported by them;
		// a size mismatch means some group still rests partly on deleted atoms, and is only
		// logged.
		if (at_all_supported_remaining_ros.size() != fully_supported_ramaining_ros.size()) {
			DebugOutput.println(" WE HAVE A PROBLEM WITH WHAT STRUCTURE IS LEFT AFTER A DELETE OPERATION ");
		}

		// FIXME this should be run on the non-atomic rufobjects still in primary list
		performStructureRecognitionOnPreprocessedStrokes();
		return stroke_ids;
	}

	@Override
	public PenPath[] affineTransform(int[] stroke_ids, float[] transform_matrix) {
		return null;

	}

	public int setFormalizedText(int[] ppd_ids, String formalized_text) {
		return 0;
	}

	// ---------------------- Primary object List maintenance methods
	public HashSet getPrimaryObjects() {
		return m_primary_object_hs;
	}

	public void addPrimaryObjects(DList rco_list) {
		RufConcreteObject rco;
		Enumeration iterator = rco_list.elements();
		while (iterator.hasMoreElements()) {
			rco = (RufConcreteObject) iterator.nextElement();
			addPrimaryObject(rco);
		}
	}

	/**
	 * Adds an atom once and indexes it by id. A stroke or dot is keyed by its pen path id, a
	 * graphic object by getId(); any other kind is logged and stored under key 0. Adding an object
	 * already present changes nothing, including the id table.
	 */
	public void addPrimaryObject(RufConcreteObject po) {
		int key_id = 0;
		// could be children of atoms being added to the primary list so
		// decline to re-add
		if (!m_primary_object_hs.contains(po)) {
			m_primary_object_hs.add(po);
			if (po instanceof PenStroke) {
				key_id = ((PenStroke) po).getPenPath().getId();
			} else if (po instanceof PenDot) {
				key_id = ((PenDot) po).getPenPath().getId();
			} else if (po instanceof GraphicObject) {
				key_id = ((GraphicObject) po).getId();
			} else {
				DebugOutput.println("addPrimaryObject doesn't know what to use as key_id for object " + po.toString());
			}
			m_object_hashtable.put(key_id, po);
		}
	}

	/**
	 * Replaces the atom set reference; the id table is not rebuilt to match.
	 */
	public void setPrimaryObjects(HashSet rco_hs) {
		m_primary_object_hs = rco_hs;
	}

	public void removePrimaryObjects(DList rco_list) {
		Enumeration iterator = rco_list.elements();
		while (iterator.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
			removePrimaryObject(rco);
		}
	}

	/**
	 * Takes an atom out of the primary set and out of every recognizer structure that can hold it.
	 * Curvilinear atoms lose both ends from the blackboard, and those ends forget their junctions,
	 * so later junction building no longer sees them. The id table entry stays.
	 */
	public void removePrimaryObject(RufConcreteObject po) {
		ICurvilinearObject ico;
		m_primary_object_hs.remove(po);

		if (po instanceof ICurvilinearObject) {
			ico = (ICurvilinearObject) po;
			EndToken tail_end = ico.getTailEnd();
			if (tail_end != null) {
				m_end_bb.removeToken(tail_end);
				tail_end.clearJunctionsParticipatedIn();
			}
			EndToken head_end = ico.getHeadEnd();
			if (head_end != null) {
				m_end_bb.removeToken(head_end);
				head_end.clearJunctionsParticipatedIn();
			}
		}
		if (po instanceof StringGraphicObject) {
			m_text_object_hypotheses.remove(po);
			m_newly_touched_text_object_hypotheses.remove(po);
			m_itext_field_hypotheses.remove(po);
			m_newly_added_itext_field_hypotheses.remove(po);
		}
		if (po instanceof ClosedPathObject) {
			m_closed_path_object_hypotheses.remove(po);
			m_newly_added_closed_path_object_hypotheses.remove(po);
		}

		if (po instanceof ICurvilinearConnectorTerminator) {
			m_arrowhead_hypotheses.remove(po);
			m_newly_added_arrowhead_hypotheses.remove(po);
		}

	}

	/**
	 * The int key is boxed to Integer, matching how keys were stored, so equal ids find the same
	 * entry.
	 */
	public RufConcreteObject lookupObjectForId(int key_id) {
		return (RufConcreteObject) m_object_hashtable.get(key_id);
	}

	/**
	 * Returns one entry per id, in the same order; an id not in the table is logged and gives null
	 * at its position.
	 */
	public DList lookupObjectsForIds(int[] key_id_array) {
		DList object_list = new DList();
		for (int i = 0; i < key_id_array.length; i++) {
			int id = key_id_array[i];
			Object object = m_object_hashtable.get(id);

			if (object == null) {
				DebugOutput.println(
						" confusion here, trying to get object whose ID is " + id + " but it is not in the m_object_hashtable");
			}
			object_list.add(object);
		}
		return object_list;
	}

  /**
   * One candidate grouping: a text object, the strokes or dot that might join it, and their
   * compatibility score; GSPScoreComparator sorts these by score.
   */
  public static class GroupingScorePair
  {
    public TextObject m_to;
    public DList m_added_ipsod_list;
    public double m_score;
    public GroupingScorePair( TextObject to, DList added_ipsod_list, 
			      double score )
    {
      m_to = to;
      m_added_ipsod_list = added_ipsod_list;
      m_score = score;
    }
  }


  /** Get the ids of the input objects (0 for objects of unknown kind).
   */
  public static int[] buildIdArrayForObjects( DList rco_list )
  {
    // Uses the same key rules as addPrimaryObject, so an id returned here looks the same object up
    // again in m_object_hashtable.
    java.util.Enumeration iterator = rco_list.elements();
    int n_objects = rco_list.size();
    int [] id_array=new int[n_objects];


    int ith=0;
    while ( iterator.hasMoreElements() )
    {
      RufConcreteObject rco = (RufConcreteObject)(iterator.nextElement());
      int key_id;
      if ( rco instanceof PenStroke )
	key_id = ( (PenStroke)rco ).getPenPath().getId();
      else if ( rco instanceof PenDot )
	key_id = ( (PenDot)rco).getPenPath().getId();
      else if ( rco instanceof GraphicObject )
	key_id = ( (GraphicObject)rco).getId();
      else
      {
	DebugOutput.println("buildIdArrayForObjects doesn't know what to use as key_id for object "+rco.toString());
	key_id = 0;
      }
      id_array[ith] = key_id;
      ith++;
    }    
    return id_array;
  }

  /** returns the list of selected ConceptSketchObjects.
      @return a DList of concept sketch objects
  */  
  public DList getSelectedObjects()
  {
    return m_selected_objects_list;
  }
  
  /** selects the passed in ConceptSketchObjects
   * @param list a list of ConceptSketchObjects to make
   * the selected ConceptSketchObjects
   */  
  public void setSelectedObjects( DList list )
  {
    // The list is stored by reference, so later changes to it by the caller also change the
    // selection.
    m_selected_objects_list = list;
  }


  /** adds the passed in ConceptSketchObjects to the current list 
   * of selected ConceptSketchObjects
   * @param list a list of ConceptSketchObjects to add
   * to the list of selected ConceptSketchObjects
   */  
  public void addSelectedObjects( DList list )
  {
    java.util.Enumeration iterator = list.elements();
    while ( iterator.hasMoreElements() )
    {
      RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
      // The contains check keeps the selection free of duplicates.
      if ( !m_selected_objects_list.contains( rco ) )
	m_selected_objects_list.add( rco );
    }    
  }
  

  /** toggles (adds if not on selected objects list or removes if on
   * selected objects list) the passed in ConceptSketchObjects
   * to the current list
   * of selected ConceptSketchObjects
   * @param list a list of ConceptSketchObjects to toggle
   */  
  public void toggleSelectedObjects( DList list )
  {
    // Each occurrence toggles on its own, so an object listed twice in the argument ends up as it
    // started.
    java.util.Enumeration iterator = list.elements();
    while ( iterator.hasMoreElements() )
    {
      RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
      if ( !m_selected_objects_list.contains( rco ) )
	m_selected_objects_list.add( rco );
      else 
	m_selected_objects_list.remove( rco );
    }    
  }
  
  /** adds the passed in ConceptSketchObject to the current list 
   * of selected ConceptSketchObjects
   * @param rco the ConceptSketchObject to add
   * to the list of selected ConceptSketchObjects
   */  
  public void addSelectedObject ( RufConcreteObject rco )
  {
    if ( !m_selected_objects_list.contains( rco ) )
      m_selected_objects_list.add( rco );    
  }


  /** removes the passed in ConceptSketchObject from the current list 
   * of selected ConceptSketchObjects
   * @param rco the ConceptSketchObject to deselect
   */  
  public void removeSelectedObject( RufConcreteObject rco )
  {
     m_selected_objects_list.remove( rco );
  }
  

  /** removes the passed in ConceptSketchObjects from the current list 
   * of selected ConceptSketchObjects
   * @param list a list of ConceptSketchObjects to deselect
   */  
  public void removeSelectedObjects( DList list )
  {
    java.util.Enumeration iterator = list.elements();
    while ( iterator.hasMoreElements() )
    {
      RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
      m_selected_objects_list.remove( rco );
    }    
  }
  

  
  /** selects all top level objects, making each of them self-selectable
  */  
  public void selectAll()
  {
    // Every primary atom is made self-selectable before the whole set becomes the selection.
    java.util.Iterator iterator = m_primary_object_hs.iterator();
    while ( iterator.hasNext() )
    {
      RufConcreteObject rco = (RufConcreteObject) iterator.next();
      rco.setSelfSelectable( true );
    }    

    m_selected_objects_list = 
      Util.hashSetToDList( m_primary_object_hs );

  }


  /** deselects all selected ConceptSketch objects
  */  

  public void deselectAll()
  {
    // Gives the selection a new empty list rather than clearing the old one, so anyone holding the
    // old list keeps its contents.
    m_selected_objects_list = new DList();
  }


  // **************************************************************
  // initial interpretation handling
  // **************************************************************

  public static boolean m_tell_preinterpret = false;
  /**
   * Turns on the logging and on-screen tracing in the grouping methods.
   */
  static public void setTellPreinterpret( boolean val )
  {
    m_tell_preinterpret = val;
  }


  /** pen strokes and dots awaiting initial interpretation, and all
      pen strokes and dots interpreted so far.
  */

  public DList m_ipsod_interpretation_queue = new DList();
  /**
   * Grows by appending each finished preinterpretation batch; only clearAllIpsodsHistoryQueue
   * empties it.
   */
  public DList m_all_ipsods_history_queue = new DList();
  
  /**
   * Objects queued here are grouped only when preInterpretIPSODsInQueue next runs.
   */
  public void addIPSODToInterpretationQueue( IPenStrokeOrDot ipsod )
  {
    m_ipsod_interpretation_queue.add( ipsod );
  }
  
  public void setInterpretationQueue( DList list )
  {
    // Stores a clone, so later changes to the caller's list do not reach the queue.
    m_ipsod_interpretation_queue = (DList)(list.clone());
  }


  public void clearAllIpsodsHistoryQueue( )
  {
    m_all_ipsods_history_queue = new DList();
  }
  

  
  /**
   * Corner-broken stroke pieces from the current batch; they seed junctions, wedges, connectors
   * and closed paths. Strokes kept whole as cursive or scratch-out never land here, so they are
   * never used as graphics.
   */
  public DList m_newly_added_possible_graphics_penstrokes = new DList();
  /**
   * Text objects dropped because a text field search inside a closed path did not choose them.
   */
  public DList m_newly_destroyed_itext_fields = new DList();
  
  /**
   * All wedges, i.e. pairs of nearby stroke ends at a corner that scored above
   * WEDGE_HYPOTHESIS_SCORE_THRESHOLD.
   */
  public DList m_wedge_hypotheses= new DList();
  public DList m_newly_added_wedge_hypotheses = new DList();
  
  /**
   * All curvilinear connector hypotheses; new arrowheads are offered to every one of them.
   */
  public DList m_curvilinear_connector_hypotheses = new DList();
  public DList m_newly_added_curvilinear_connector_hypotheses = 
    new DList();
  
  
  /**
   * All NLNode hypotheses, built from a closed path with its enclosed text field, or from the item
   * at one end of a connector.
   */
  public DList m_nl_node_hypotheses = new DList();
  public DList m_newly_added_nl_node_hypotheses = new DList();
  
  /**
   * All NLLink hypotheses, each built on one curvilinear connector.
   */
  public DList m_nl_link_hypotheses = new DList();
  public DList m_newly_added_nl_link_hypotheses = new DList();
  
  /**
   * Every non-atomic hypothesis from the last structure pass; acceptance marks only some of them
   * selectable. Null until the first pass or resetGroups.
   */
  public DList m_all_group_hypotheses;
  public DList m_node_and_link_hypotheses;
  /**
   * The groups chosen by the last acceptance search, edited later by formalize and roughen. Null
   * until the first structure pass or resetGroups, and formalizeObjects reads it, so a pass must
   * have run before formalizing.
   */
  public DList m_accepted_groups;

  /** resets all groups
   */
  public void resetGroups()
  {
    // Gives each hypothesis list a new empty list and clears the end blackboard's registrations;
    // the primary atoms, the junction list and the stroke history are left as they are.
    m_text_object_hypotheses = new DList();
    m_newly_touched_text_object_hypotheses = new DList();

    m_itext_field_hypotheses = new DList();
    m_newly_added_itext_field_hypotheses = new DList();
    m_newly_destroyed_itext_fields = new DList();

    m_closed_path_object_hypotheses = new DList();
    m_newly_added_closed_path_object_hypotheses = 
      new DList();

    m_wedge_hypotheses= new DList();
    m_newly_added_wedge_hypotheses = new DList();

    m_arrowhead_hypotheses= new DList();
    m_newly_added_arrowhead_hypotheses = new DList();

    m_curvilinear_connector_hypotheses = new DList();
    m_newly_added_curvilinear_connector_hypotheses = new DList();
    
    m_newly_added_possible_graphics_penstrokes = new DList();

    m_end_bb.clearRegister();

    m_nl_node_hypotheses = new DList();
    m_newly_added_nl_node_hypotheses = new DList();

    m_nl_link_hypotheses = new DList();
    m_newly_added_nl_link_hypotheses = new DList();

    m_ipsod_interpretation_queue = new DList();

    m_all_group_hypotheses = new DList();

    m_accepted_groups = new DList();    
  }

  /** removes obsolete groups. 
   * @param obsolete_groups list of groups to remove
   */
  public void removeObsoleteGroups( DList obsolete_groups )
  {
    // Each list is replaced by a new one, so a caller still holding an old list reference keeps
    // the removed groups.
    m_text_object_hypotheses = 
      Util.setDifference( m_text_object_hypotheses, obsolete_groups);
    m_newly_touched_text_object_hypotheses = 
      Util.setDifference
      ( m_newly_touched_text_object_hypotheses, obsolete_groups);
    m_itext_field_hypotheses = 
      Util.setDifference( m_itext_field_hypotheses, obsolete_groups);
    m_closed_path_object_hypotheses = 
      Util.setDifference( m_closed_path_object_hypotheses, obsolete_groups);
    m_wedge_hypotheses= 
      Util.setDifference( m_wedge_hypotheses, obsolete_groups);
    m_arrowhead_hypotheses = 
      Util.setDifference( m_arrowhead_hypotheses, obsolete_groups);
    m_curvilinear_connector_hypotheses = 
      Util.setDifference( m_curvilinear_connector_hypotheses, 
			  obsolete_groups);
    m_newly_added_possible_graphics_penstrokes = 
      Util.setDifference( m_newly_added_possible_graphics_penstrokes, 
			  obsolete_groups);
    m_nl_node_hypotheses = 
      Util.setDifference( m_nl_node_hypotheses, obsolete_groups);
    m_nl_link_hypotheses = 
      Util.setDifference( m_nl_link_hypotheses, obsolete_groups);
    m_newly_added_nl_node_hypotheses = 
      Util.setDifference( m_newly_added_nl_node_hypotheses, obsolete_groups);
    m_newly_added_nl_link_hypotheses = 
      Util.setDifference( m_newly_added_nl_link_hypotheses, obsolete_groups);
    
    m_all_group_hypotheses = 
      Util.setDifference( m_all_group_hypotheses, obsolete_groups);

    m_accepted_groups = 
      Util.setDifference( m_accepted_groups, obsolete_groups);

  }

  /** views the text object, text field and closed path hypotheses
   */
  public void viewGroups( )
  {
    s.viewTokens(m_text_object_hypotheses, 0x20, s.orange);
    s.viewTokens(m_itext_field_hypotheses, 0x20, s.pink);
    s.viewTokens(m_closed_path_object_hypotheses, 0x2, s.cyan);
  }

  /** undo that which viewGroups (above) does 
   */
  public void unViewGroups( )
  {
    s.unViewTokens(m_text_object_hypotheses);
    s.unViewTokens(m_itext_field_hypotheses);
    s.unViewTokens(m_closed_path_object_hypotheses);
  }


  /** does initial interpretation (grouping) of ipsods in ipsod
      queue: cleans up their pen paths, groups each ipsod with
      text object hypotheses, then moves the queue into the
      history queue.
  */

  public void preInterpretIPSODsInQueue()
  {
    // Processes the batch in arrival order. Dots are scored against text objects before being sent
    // out; strokes go through preInterpretPenStrokeInQueue, which may split them. Afterwards the
    // batch moves to the history list and the queue starts empty.
    DebugOutput.println( "preinterpreting "+m_ipsod_interpretation_queue.size()+" ipsods in queue");

    // here's where we clean up all the pen paths in raw input penstrokes
    m_ipsod_interpretation_queue =
      ConceptSketchRecognizer.cleanUpIPSODsPenPaths ( m_ipsod_interpretation_queue );

    // evolve interpretation using new ipsod
    {
      Enumeration iterator = m_ipsod_interpretation_queue.elements();
      while ( iterator.hasMoreElements() )
      {
	IPenStrokeOrDot ipsod = (IPenStrokeOrDot) iterator.nextElement();

	// For a dot the grouping runs first and the output and registration come after; the
	// selectables start with the null object and then the dot itself, the same order strokes and
	// formal objects get.
	if ( ipsod instanceof PenDot )
	{
	  this.attemptToGroupPenDotWithTextObjects ( (PenDot)ipsod );
	  this.putPenDotInOutputStrokeQueue ( (PenDot)ipsod );
	  ((PenDot)ipsod).addSelectable( RufObject.m_null_ruf_object );
	  ((PenDot)ipsod).addSelectable( (RufObject)ipsod );
	}
	else 
	{
	  this.preInterpretPenStrokeInQueue ( (PenStroke)ipsod );
	} 
      }

      // The batch is appended to the history before the queue is replaced, so no processed object
      // is lost from the history.
      m_all_ipsods_history_queue = 
	Util.nappend ( m_all_ipsods_history_queue,
		       m_ipsod_interpretation_queue );

      m_ipsod_interpretation_queue = new DList();
    }
  }

  /**
   * Strokes turning more than this are kept whole as probable cursive; e.g. a turn amount of 25
   * keeps the stroke intact, 15 sends it to corner breaking.
   */
  public static float m_curve_turn_amount_threshold_for_cursive = 20.0f;

  /**
   * Written by the grouping methods on every comparison, holding the last pair scored; the
   * grouping itself never reads these back.
   */
  public TextObject m_last_to;
  public DList m_last_ps_list;

  /** preinterprets pen stroke. Strokes with lots of curves (a
      heuristic for cursive writing) and possible scratch-out
      gestures are kept whole; other strokes are broken up at
      corners and replaced by the pieces. The resulting strokes
      are grouped with text object hypotheses.
      @param ps penstroke to interpret/group
  */
  public void preInterpretPenStrokeInQueue ( PenStroke ps )
  {
    // Two paths. A strongly curved or scratch-out-like stroke is marked TEXT_ELEMENT, grouped and
    // output whole, and returns early without becoming a graphics candidate. Any other stroke is
    // split at corners, the pieces replace it in the arrival chain and the output, and they are
    // grouped with text and also queued as graphics candidates.
    DList ps_list = new DList();
    float turn_amount = ps.getTurnAmount();

    // strongly curved strokes and scratch-outs are kept whole
    if ( turn_amount > m_curve_turn_amount_threshold_for_cursive
	 || ps.getPenPath().penPathCouldBeScratchoutGesture() )
    {
      ps.setInterpretationStatus( PenStroke.TEXT_ELEMENT );
      ps_list = new DList();
      ps_list.add ( ps );
      // The original stroke is passed along with the list so compatibility can be measured from
      // its overall bounding box.
      this.attemptToGroupPenStrokesWithTextObjects( ps, ps_list );
      putPenStrokesInOutputStrokeQueue ( ps, ps_list );
      ps.addSelectable( RufObject.m_null_ruf_object );
      ps.addSelectable( ps );
      return;
    }
    
    PenStroke original_ps = ps;
    
    // After this the original stroke is no longer output or registered as an atom; only its pieces
    // are.
    ps_list = original_ps.breakUpPenStrokeAtCorners();
    
    // link the broken up strokes into the stroke sequence in place
    // of the original stroke
    swapOutPenStrokeReplaceWithBrokenUpStrokes ( original_ps, ps_list );

    // deposit ps_list into output queue
    putPenStrokesInOutputStrokeQueue ( original_ps, ps_list );
    
    // Same selectable order as elsewhere: the null object first, then each piece itself.
    RufObject.addSelectableToROs
      ( RufObject.m_null_ruf_object, ps_list );
    RufObject.addSelvesToROsSelectables( ps_list );
    
    // group the broken up pen strokes with text object hypotheses
    attemptToGroupPenStrokesWithTextObjects ( original_ps, ps_list);

    // Only broken-up pieces reach the structure pass; that is what later seeds wedges, junctions,
    // connectors and closed paths.
    m_newly_added_possible_graphics_penstrokes = 
      Util.append(m_newly_added_possible_graphics_penstrokes, ps_list);
  }

  /** links the first and last of the broken up strokes to the
   * strokes that preceded and followed ps.
   * @param ps the original penstroke
   * @param ps_list the broken up strokes replacing ps
   */
  public void swapOutPenStrokeReplaceWithBrokenUpStrokes( PenStroke ps,
							  DList ps_list )
  {
    // An empty piece list changes nothing, leaving the original stroke in the chain. Otherwise the
    // pieces take the original's place between its neighbours, and if the original was the newest
    // accepted object the last piece becomes the newest.
    if ( ps_list.size() > 0 )
    {
      IPenStrokeOrDot ps_list_first = (IPenStrokeOrDot)ps_list.at( 0 );
      IPenStrokeOrDot ps_list_last = 
	(IPenStrokeOrDot)ps_list.at( ps_list.size() - 1 );
      IPenStrokeOrDot previous_ipsod = ps.getPreviousPenStrokeOrDot();
      IPenStrokeOrDot following_ipsod = ps.getFollowingPenStrokeOrDot();
      if ( previous_ipsod != null )
      {
	previous_ipsod.setFollowingPenStrokeOrDot( ps_list_first );
	ps_list_first.setPreviousPenStrokeOrDot( previous_ipsod );
      }
      if ( following_ipsod != null )
      {
	following_ipsod.setPreviousPenStrokeOrDot( ps_list_last );
	ps_list_last.setFollowingPenStrokeOrDot( following_ipsod );
      }
      if ( m_last_accepted_pen_stroke_or_dot == ps )
	m_last_accepted_pen_stroke_or_dot = ps_list_last;
    }
  }

  /** Groups the pen strokes in ps_list with text object hypotheses.
   * Very compatible text objects take the strokes in; weakly compatible
   * ones spawn two new hypotheses (the strokes alone, and the strokes
   * joined to the text object); strokes compatible with no text object
   * form a new text object.
   * @param orig_ps the original penstroke
   * @param ps_list the penstrokes replacing orig_ps
   */
  public void attemptToGroupPenStrokesWithTextObjects( PenStroke orig_ps,
							  DList ps_list )
  {
    
    // Worked bands: a score of 0.9 engulfs the strokes into that text object; 0.6 keeps the text
    // object and spawns two new ones; 0.3 is ignored. When no text object beats 0.40 the strokes
    // form an isolated text object of their own.
    TextObject[] to_passer = new TextObject[1];
    
    // todo improve add/drop thresholds
    double possibly_accept_text_score_threshold = 0.40;
    double certainly_accept_text_score_threshold = 0.80;
    DList hypothesis_grouping_score_pairs = new DList();

    // Scoring only reads the hypothesis list; every new text object is added after the loop, so
    // strokes are never scored against a group made from themselves in the same call.
    Enumeration iterator = m_text_object_hypotheses.elements();
    while ( iterator.hasMoreElements() )
    {
      ITextObject to_group = (ITextObject)iterator.nextElement();
      
      if ( to_group instanceof TextObject )
      {
	TextObject to = (TextObject) to_group;
	double score = 
	  ConceptSketchRecognizer.penStrokeCompatibilityWithTextObject 
	  ( orig_ps, 
	    ps_list, 
	    to );
	
	m_last_to = to;
	m_last_ps_list = ps_list;

	if ( score > possibly_accept_text_score_threshold )
	{
	  GroupingScorePair gsp = new GroupingScorePair( to, ps_list, score );
	  hypothesis_grouping_score_pairs.add( gsp );
	}
	
      }
    }
    
    // The comparator puts higher scores first, so the strongest match is handled first.
    Sorting.sort( hypothesis_grouping_score_pairs,
		  m_gsp_score_comparator );
    
    if ( hypothesis_grouping_score_pairs.size() == 0 )
    {
      // We've formed an isolated penstroke and will make an isolated
      // text object hypothesis
      ps_list = (DList)(ps_list.clone());
      // The clone gives the new text object its own support list, independent of ps_list.
      TextObject new_to = new TextObject( ps_list );
	    
      new_to.addSelfSupportRoleToSupportAtoms();

      m_text_object_hypotheses.add ( new_to  );
      m_newly_touched_text_object_hypotheses.add ( new_to  );


      if ( m_tell_preinterpret )
      {
	DebugOutput.println( orig_ps.toString()+" is isolated so forming a new text group "+new_to.toString());
	orig_ps.view( 0, s.blue);
	new_to.view( 2, s.blue);
	new_to.unView();
	orig_ps.unView();
	new_to.view( 2, s.pink);
      }
      
    }
    else
    {
      Enumeration hypothesis_iterator = hypothesis_grouping_score_pairs.elements();
      while ( hypothesis_iterator.hasMoreElements() )
      {
	GroupingScorePair hypothesis_gsp = 
	  (GroupingScorePair) hypothesis_iterator.nextElement();
	
	if ( hypothesis_gsp.m_score > certainly_accept_text_score_threshold )
	{
	  // will engulf penstroke into text object
	  TextObject to = hypothesis_gsp.m_to;
	  to.addIPSODSupportObjects ( ps_list );
	  to.addSelfSupportRoleToSupportAtoms();
	  // invalidate the cached text score
	  to.setLooksLikeTextScore( -1000 );

	  // Checked first so a text object already touched this pass is not listed twice.
	  if ( !m_newly_touched_text_object_hypotheses.contains( to ) )
	    m_newly_touched_text_object_hypotheses.add ( to );

	  if ( m_tell_preinterpret )
	  {
	    DebugOutput.println( orig_ps.toString()+" very compatible so adding to "+to.toString());
	    orig_ps.view( 0, s.blue);
	    to.view( 2, s.blue);
	    to.unView();
	    orig_ps.unView();
	    to.view( 2, s.pink);
	  }
	  
	}
	else
	{
	  // clone ps_list and form a new text object of the strokes alone
          ps_list = (DList)(ps_list.clone());
	  // Each weak match makes its own strokes-alone object, so two weak matches add two of those
	  // plus two joined objects, four new hypotheses in all.
	  TextObject new_to = new TextObject( ps_list );
	    
	  new_to.addSelfSupportRoleToSupportAtoms();
          m_text_object_hypotheses.add( new_to );
	  m_newly_touched_text_object_hypotheses.add( new_to  );
	  
	  TextObject to = hypothesis_gsp.m_to;
	  // The joined hypothesis uses the existing object's atoms followed by the new strokes; the
	  // existing text object itself stays unchanged.
	  DList new_to_support = 
	    Util.append( to.getSupportAtoms(), ps_list  );
	  // and a new text object of the strokes joined to the
	  // existing text object
	  TextObject new_to2 = new TextObject( new_to_support );
  	  new_to2.addSelfSupportRoleToSupportAtoms();
	  m_text_object_hypotheses.add( new_to2  );
	  m_newly_touched_text_object_hypotheses.add( new_to2  );
	  
	  if ( m_tell_preinterpret )
	  {
	    DebugOutput.println( orig_ps.toString()+" weakly groups "+hypothesis_gsp.m_score+" with existing "+hypothesis_gsp.m_to+" so spawning "+new_to.toString()+" and "+new_to2.toString());
	    new_to.view( 2, s.blue);
	    new_to2.view( 2, s.cyan);
	    orig_ps.view( 0, s.blue);
	    new_to.unView();
	    new_to2.unView();
	    orig_ps.unView();
	    new_to.view( 2, s.pink);
	    new_to2.view( 2, s.pink);
	  }
	  
	}
      }
    }
  }

  /**
   * orders grouping score pairs by score
   */
  public static GSPScoreComparator m_gsp_score_comparator = new GSPScoreComparator();

  /**
   * Turns on logging of every compatibility component.
   */
  public static boolean m_tell_compatibility = false;
  static public void setTellCompatibility( boolean val )
  {
    m_tell_compatibility = val;
  }

  /**
   * A broken-up piece counts as a possible leader line only if it turns no more than 4, is at
   * least 40 long, and its far end is at least 60 from the text box.
   */
  public static double m_turn_amount_threhshold_for_leader = 4.0;
  public static double m_min_curve_length_for_leader = 40.0;
  public static double m_min_far_dist_for_leader = 60.0;

  /**
   * Scores how well a stroke joins a text object, in 0..1, as the product of proximity, vertical
   * overlap, box overlap and leader terms. Example: a stroke starting 30 to the right of a
   * three-atom text object, not overlapping it and too short to be a leader: nearness 0, left
   * extent 1, right score (40-(30-20))/40 = 0.75, proximity min(1, max(0, 0.75)) = 0.75, other
   * factors 1, total 0.75, which falls in the weak band.
   */
  public static double penStrokeCompatibilityWithTextObject( PenStroke orig_ps,
                                                             DList broken_up_ps_list,
                                                             TextObject to ) {
    double r_compatibility_score = 0.0;
    double max_allowable_ltb_dist = 10.0;
    double max_allowable_r_dist = 40.0;
    double bb_hdist_ok_gap = 20.0;
    BoundingBox ps_bb = orig_ps.getBoundingBox();
    BoundingBox to_bb = to.getBoundingBox();
    double left_extent_tol_factor;
    double ltb_extent_compatibility_score;
    double bbox_overlap_compatibility_score;
    double vert_overlap_compatibility_score;
    double proximity_compatibility_score;
    double compatibility_score;
    double leader_stroke_compatibility = 1.0;
    double bb_dist = BoundingBox.twoIBBoxNearestDistance( ps_bb, to_bb );
    // Within 10 of the text box earns credit linearly: distance 0 gives 1, 4 gives 0.6, 10 or more
    // gives 0.
    double ltb_nearness_compatibility_score =
           Fmath.max( 0.0, ( max_allowable_ltb_dist - bb_dist ) / max_allowable_ltb_dist );
    // How far the stroke's left edge reaches left of the text box's left edge; 0 when it does not.
    double bb_extent = Fmath.max( 0.0, ( to_bb.getUL_X() - ps_bb.getUL_X() ) );
    // Smaller groups tolerate more leftward reach: 4, 3 or 2 text heights for one, two or more
    // atoms.
    if ( to.getSupportAtoms().size() == 1 ) {
      left_extent_tol_factor = 4.0;
    } else if ( to.getSupportAtoms().size() == 2 ) {
      left_extent_tol_factor = 3.0;
    } else {
      left_extent_tol_factor = 2.0;
    }
    // Example: a three-atom group 20 high tolerates 40 to the left; a stroke starting 10 left of
    // it scores 1 - 10/40 = 0.75, and one starting 40 or more left scores 0.
    ltb_extent_compatibility_score = 1.0 -
      Fmath.min( 1.0, ( bb_extent / ( ( left_extent_tol_factor ) * to_bb.getHeight() ) ) );
    if ( m_tell_compatibility ) {
      DebugOutput.println( "bb_extent: " + bb_extent + " then: " +
      Fmath.min( 1.0, ( bb_extent / ( ( left_extent_tol_factor ) * to_bb.getHeight() ) ) ) +
      " aa: " + ( bb_extent / ( ( left_extent_tol_factor ) * to_bb.getHeight() ) ) +
      " bb: " + ( ( left_extent_tol_factor ) * to_bb.getHeight() ) + " cc: " + to_bb.getHeight() );
    }
    // Strokes starting past the right edge get a 20 gap for free and then lose credit over the
    // next 40: a gap of 30 gives 0.75, 60 or more gives 0. Strokes not to the right get full
    // credit here.
    if ( ps_bb.getUL_X() > to_bb.getLR_X() ) {
      double bb_hdist = ( ps_bb.getUL_X() - to_bb.getLR_X() );
      bb_hdist = Fmath.max( 0.0, ( bb_hdist - bb_hdist_ok_gap ) );
      r_compatibility_score =
        Fmath.max( 0.0, ( ( max_allowable_r_dist - bb_hdist ) / max_allowable_r_dist ) );
    } else {
      r_compatibility_score = 1.0;
    }
    // Close on either side or to the right is enough, but reaching too far left always limits the
    // score.
    proximity_compatibility_score =
      Fmath.min( ltb_extent_compatibility_score,
                 Fmath.max( ltb_nearness_compatibility_score, r_compatibility_score ) );
    // Only groups of three or more atoms are checked for leader lines.
    if ( to.getSupportAtoms().size() > 2 ) {
      Enumeration possible_leader_iterator = broken_up_ps_list.elements();
      while ( possible_leader_iterator.hasMoreElements() ) {
        PenStroke pl_ps = ( PenStroke )possible_leader_iterator.nextElement();
        float ps_turn_amount = pl_ps.getTurnAmount();
        if ( ( ps_turn_amount > m_turn_amount_threhshold_for_leader ) ||
             ( pl_ps.getCurveLength() < m_min_curve_length_for_leader ) ) {
        } else {
          float d1 = to_bb.distanceTo( ( int )pl_ps.getTailEnd().getXLoc(),
                                       ( int )pl_ps.getTailEnd().getYLoc() );
          float d2 = to_bb.distanceTo( ( int )pl_ps.getHeadEnd().getXLoc(),
                                       ( int )pl_ps.getHeadEnd().getYLoc() );
          // A line running away from the text has one end near and one far; the closer ddist is to
          // the piece's length, the more it looks like a leader.
          float near_dist = Fmath.min( d1, d2 );
          float far_dist = Fmath.max( d1, d2 );
          if ( far_dist < m_min_far_dist_for_leader ) {
          } else {
            float ddist = far_dist - near_dist;
            // Example: a piece 80 long with ends 0 and 76 from the box gives (76/80)^4, about
            // 0.81, so its factor is about 0.19; the worst piece sets the factor.
            double this_pl_ps_leader_stroke_compatibility =
                   Fmath.max( 0.0,
                              ( 1.0 - Fmath.pow( ( ddist / pl_ps.getCurveLength() ), 4.0F ) ) );
            leader_stroke_compatibility = Fmath.min( leader_stroke_compatibility,
                                                     this_pl_ps_leader_stroke_compatibility );
          }
        }
      }
    }
    int vert_overlap = BoundingBox.figureQualitativeHorizOverlap( ps_bb, to_bb );
    // Overlap cases 1 and 6 zero the score outright.
    if ( ( vert_overlap == BoundingBox.OVERLAP_CASE_1 ) ||
         ( vert_overlap == BoundingBox.OVERLAP_CASE_6 ) ) {
      vert_overlap_compatibility_score = 0.0;
    } else {
      vert_overlap_compatibility_score = 1.0;
    }
    BoundingBox intersection_bb = BoundingBox.intersectBoundingBoxes( ps_bb, to_bb );
    if ( intersection_bb == null ) {
      bbox_overlap_compatibility_score = 1.0;
    } else if ( to.getSupportAtoms().size() > 2 ) {
      bbox_overlap_compatibility_score =
      Fmath.max( 0.0, ( 1.0 - ( intersection_bb.getArea() / to_bb.getArea() ) ) );
    } else {
      bbox_overlap_compatibility_score = 1.0;
    }
    compatibility_score = proximity_compatibility_score *
                          vert_overlap_compatibility_score *
                          bbox_overlap_compatibility_score *
                          leader_stroke_compatibility;
    if ( m_tell_compatibility ) {
      DebugOutput.println( orig_ps.toString() + " " + to.toString() +
                       " ltb_nearness_compatibility_score: " +
                       Util.truncateDoubleString( ltb_nearness_compatibility_score, 3 ) +
                       " ltb_extent_compatibility_score: " +
                       Util.truncateDoubleString( ltb_extent_compatibility_score, 3 ) +
                       " r_compatibility_score: " +
                       Util.truncateDoubleString( r_compatibility_score, 3 ) +
                       " proximity_compatibility_score: " +
                       Util.truncateDoubleString( proximity_compatibility_score, 3 ) +
                       " vert_overlap: " +
                       Util.truncateDoubleString( vert_overlap_compatibility_score, 3 ) +
                       " bbox: " +
                       Util.truncateDoubleString( bbox_overlap_compatibility_score, 3 ) +
                       " leader_stroke: " +
                       Util.truncateDoubleString( leader_stroke_compatibility, 3 ) +
                       " total: " + compatibility_score );
    }
    return( compatibility_score );
  }

  /**
   * Same bands as for strokes, with two differences: a dot matching no text object forms no group
   * of its own, and a weak match spawns only the joined hypothesis, not a dot-alone one.
   */
  public void attemptToGroupPenDotWithTextObjects( PenDot orig_pd ) {
    TextObject[] to_passer = new TextObject[1];
    double possibly_accept_text_score_threshold = 0.4;
    double certainly_accept_text_score_threshold = 0.8;
    DList hypothesis_grouping_score_pairs = new DList();
    Enumeration group_iterator = m_text_object_hypotheses.elements();
    while ( group_iterator.hasMoreElements() ) {
      ITextObject ito = ( ITextObject )group_iterator.nextElement();
      if ( !( ito instanceof TextObject ) ) {
        continue;
      }
      TextObject to = ( TextObject )ito;
      double score = penDotCompatibilityWithTextObject( orig_pd, to );
      m_last_to = to;
      DList pd_list = new DList();
      // A fresh single-dot list is made for each candidate, so pairs do not share a list.
      pd_list.add( orig_pd );
      if ( score > possibly_accept_text_score_threshold ) {
        GroupingScorePair gsp = new GroupingScorePair( to, pd_list, score );
        hypothesis_grouping_score_pairs.add( gsp );
      }
    }
    Sorting.sort( hypothesis_grouping_score_pairs, m_gsp_score_comparator );
    if ( hypothesis_grouping_score_pairs.size() != 0 ) {
      Enumeration hypothesis_iterator = hypothesis_grouping_score_pairs.elements();
      while ( hypothesis_iterator.hasMoreElements() ) {
        GroupingScorePair hypothesis_gsp = ( GroupingScorePair )hypothesis_iterator.nextElement();
        // Above 0.8 the dot joins the existing text object in place.
        if ( hypothesis_gsp.m_score > certainly_accept_text_score_threshold ) {
          TextObject to = hypothesis_gsp.m_to;
          to.addIPSODSupportObject( orig_pd );
          to.addSelfSupportRoleToSupportAtoms();
          if ( m_tell_preinterpret ) {
            DebugOutput.println( orig_pd.toString() +
                             " very compatible so adding to " + to.toString() );
            orig_pd.view( 0L, s.blue );
            to.view( 2L, s.blue );
            to.unView();
            orig_pd.unView();
            to.view( 2L, s.pink );
          }//end m_tell_preinterpret
        } else {
          // possibly_accept_text_score_threshold < score
          // <= certainly_accept_text_score_threshold
          TextObject to = hypothesis_gsp.m_to;
          DList pd_list = new DList();
          pd_list.add( orig_pd );
          DList new_to_support = Util.append( to.getSupportAtoms(), pd_list );
          // create a new TextObject which differs only in the addition
          // of the new PenDot and add it to the hypotheses.
          TextObject new_to = new TextObject( new_to_support );
          new_to.addSelfSupportRoleToSupportAtoms();
          m_text_object_hypotheses.add( new_to );
          m_newly_touched_text_object_hypotheses.add( new_to );
          if ( m_tell_preinterpret ) {
            DebugOutput.println( orig_pd.toString() + " weakly groups " +
                                 hypothesis_gsp.m_score + " with existing " +
                                 hypothesis_gsp.m_to +
                                 " so spawning " + new_to.toString() );
            new_to.view( 2L, s.cyan );
            orig_pd.view( 0L, s.blue );
            new_to.unView();
            orig_pd.unView();
            new_to.view( 2L, s.pink );
          }//end m_tell_preinterpret
        }//end compatibility test check
      }// for each grouping hypothesis
    }//end hypothesis group
  }//end attemptToGroupPenDotWithTextObjects

  /**
   * Scores a dot against a text object like the stroke version but without the leader term. A dot
   * not to the right of the text box gets a right score of 0, so it must be within 10 of the box
   * (nearness) to score at all.
   */
  public static double penDotCompatibilityWithTextObject( PenDot pd, TextObject to ) {
    double r_compatibility_score = 0.0;
    double max_allowable_ltb_dist = 10.0;
    double max_allowable_r_dist = 40.0;
    double bb_hdist_ok_gap = 20.0;
    BoundingBox pd_bb = pd.getBoundingBox();
    BoundingBox to_bb = to.getBoundingBox();
    double left_extent_tol_factor;
    double ltb_extent_compatibility_score;
    double bbox_overlap_compatibility_score;
    double vert_overlap_compatibility_score;
    double proximity_compatibility_score;
    double compatibility_score;
    double bb_dist = BoundingBox.twoIBBoxNearestDistance( pd_bb, to_bb );
    double ltb_nearness_compatibility_score =
           Fmath.max( 0.0, ( max_allowable_ltb_dist - bb_dist ) / max_allowable_ltb_dist );
    double bb_extent = Fmath.max( 0.0, ( to_bb.getUL_X() - pd_bb.getUL_X() ) );
    if ( to.getSupportAtoms().size() == 1 ) {
      left_extent_tol_factor = 4.0;
    } else if ( to.getSupportAtoms().size() == 2 ) {
      left_extent_tol_factor = 3.0;
    } else {
      left_extent_tol_factor = 2.0;
    }
    ltb_extent_compatibility_score = 1.0 -
      Fmath.min( 1.0, ( bb_extent / ( ( left_extent_tol_factor ) * to_bb.getHeight() ) ) );
    if ( pd_bb.getUL_X() > to_bb.getLR_X() ) {
      double bb_hdist = ( pd_bb.getUL_X() - to_bb.getLR_X() );
      bb_hdist = Fmath.max( 0.0, ( bb_hdist - bb_hdist_ok_gap ) );
      r_compatibility_score =
        Fmath.max( 0.0, ( ( max_allowable_r_dist - bb_hdist ) / max_allowable_r_dist ) );
    } else {
      r_compatibility_score = 0.0;
    }
    proximity_compatibility_score =
      Fmath.min( ltb_extent_compatibility_score,
                 Fmath.max( ltb_nearness_compatibility_score, r_compatibility_score ) );
    int vert_overlap = BoundingBox.figureQualitativeHorizOverlap( pd_bb, to_bb );
    if ( ( vert_overlap == BoundingBox.OVERLAP_CASE_1 ) ||
         ( vert_overlap == BoundingBox.OVERLAP_CASE_6 ) ) {
      vert_overlap_compatibility_score = 0.0;
    } else {
      vert_overlap_compatibility_score = 1.0;
    }
    BoundingBox intersection_bb = BoundingBox.intersectBoundingBoxes( pd_bb, to_bb );
    if ( intersection_bb == null ) {
      bbox_overlap_compatibility_score = 1.0;
    } else if ( to.getSupportAtoms().size() > 2 ) {
      bbox_overlap_compatibility_score =
      Fmath.max( 0.0, ( 1.0 - ( intersection_bb.getArea() / to_bb.getArea() ) ) );
    } else {
      bbox_overlap_compatibility_score = 1.0;
    }
    compatibility_score = proximity_compatibility_score *
                          vert_overlap_compatibility_score *
                          bbox_overlap_compatibility_score;
    if ( m_tell_compatibility ) {
      DebugOutput.println( pd.toString() + " " + to.toString() +
                       " ltb_nearness_compatibility_score: " +
                       Util.truncateDoubleString( ltb_nearness_compatibility_score, 3 ) +
                       " ltb_extent_compatibility_score: " +
                       Util.truncateDoubleString( ltb_extent_compatibility_score, 3 ) +
                       " r_compatibility_score: " +
                       Util.truncateDoubleString( r_compatibility_score, 3 ) +
                       " proximity_compatibility_score: " +
                       Util.truncateDoubleString( proximity_compatibility_score, 3 ) +
                       " vert_overlap: " +
                       Util.truncateDoubleString( vert_overlap_compatibility_score, 3 ) +
                       " bbox: " +
                       Util.truncateDoubleString( bbox_overlap_compatibility_score, 3 ) +
                       " total: " + compatibility_score );
    }
    return( compatibility_score );
  }

  /**
   * Sorts descending by score; equal scores compare false, so ties keep no fixed order.
   */
  public static class GSPScoreComparator implements BinaryPredicate {
    public boolean execute( Object ogsp1, Object ogsp2 ) {
      GroupingScorePair gsp1 = ( GroupingScorePair )ogsp1;
      GroupingScorePair gsp2 = ( GroupingScorePair )ogsp2;

      double score1 = gsp1.m_score;
      double score2 = gsp2.m_score;
      if ( score1 > score2 ) {
        return ( true );
      } else {
        return ( false );
      }
    }
  }

  /**
   * The extended curvilinear objects built in the last pass, from which connector hypotheses are
   * taken.
   */
  public DList m_new_icos;

  /**
   * The last connector and node item handed to promote_CC_RCO_Pair.
   */
  public static CurvilinearConnector t_cc;
  public static RufConcreteObject t_node_item;

  /**
   * Tidies every stroke's and dot's pen path with a minimum point spacing of
   * MIN_INTERPOINT_DISTANCE and returns the tidied list, which replaces the queue.
   */
  public static DList cleanUpIPSODsPenPaths( DList ipsod_list ) {
    return ( PenStroke.cleanUpIPSODsPenPaths( ipsod_list, MIN_INTERPOINT_DISTANCE ) );
  }


  /**
   * Runs structure recognition over the newly added pen strokes and the newly
   * touched text objects: forms wedges, arrowheads, curvilinear connectors and
   * closed path objects, promotes suitable pairs to NLNodes and NLLinks, then
   * searches for the accepted hypotheses and resets the "newly added" lists.
   */
  @Override
  public void performStructureRecognitionOnPreprocessedStrokes() {
    // Snapshots taken before any new hypothesis is appended, so the pairings below can combine new
    // with new, new with old and old with new without redoing old with old.
    DList preexisting_closed_path_object_hypotheses = (DList)m_closed_path_object_hypotheses.clone();
    DList preexisting_curvilinear_connector_hypotheses = (DList)m_curvilinear_connector_hypotheses.clone();
    DebugOutput.println("****performStructureRecognition " + m_newly_added_possible_graphics_penstrokes.size() +
      " newly_added_possible_graphics_penstrokes");
    if (m_running_status_counter > 1) {
      DebugOutput.println(" called perform recognition with running status counter " + m_running_status_counter);
      s.pause();
    }
    // With no new stroke candidates and no touched text objects there is nothing to recognize.
    if ((m_newly_added_possible_graphics_penstrokes.size() == 0) &&
        (m_newly_touched_text_object_hypotheses.size() == 0)) {
      DebugOutput.println(" no newly_added_possible_graphics_penstrokes and no newly_touched_text_object_hypotheses, so no structure recognition to be done");
      return;
    }
    // Junctions and end links must be current first, since wedge finding reads each end's junction
    // and corner links.
    updateEndLinksOfNewlyAddedPenStrokes();
    m_newly_added_wedge_hypotheses =
      formWedgesFromPenStrokes(m_newly_added_possible_graphics_penstrokes);
    m_wedge_hypotheses = Util.append(m_wedge_hypotheses,m_newly_added_wedge_hypotheses);
    Util.printRawList(m_newly_added_wedge_hypotheses, "new wedges");
    // Arrowheads are built only from this pass's wedges, accepted above a score of 0.8.
    m_newly_added_arrowhead_hypotheses =
      Arrowhead.findArrowheadsFromWedgesAndPossibleShaftEnds(m_newly_added_wedge_hypotheses,
                                                             m_end_bb, ARROWHEAD_HYPOTHESIS_SCORE_THRESHOLD);
    m_arrowhead_hypotheses = Util.append(m_arrowhead_hypotheses, m_newly_added_arrowhead_hypotheses);
    // Connectors are searched over every primary atom extended by the new strokes, so a new stroke
    // can continue an older curve; candidates are kept above a score of 0.4.
    m_new_icos =
      CurvilinearConnector.extendedGroupICOs(Util.hashSetToDList(m_primary_object_hs), m_newly_added_possible_graphics_penstrokes);
    m_newly_added_curvilinear_connector_hypotheses =
      CurvilinearConnector.returnPossibleCurvilinearConnectors(m_new_icos, .4);
    m_curvilinear_connector_hypotheses =
      Util.append(m_curvilinear_connector_hypotheses, m_newly_added_curvilinear_connector_hypotheses);
    // New arrowheads are offered to every connector, old and new.
    CurvilinearConnector.tackNewArrowheadsOntoCurvilinearConnectors(m_curvilinear_connector_hypotheses,
                                m_newly_added_arrowhead_hypotheses);

    m_newly_added_closed_path_object_hypotheses = formClosedPathGroupsSeededPenStrokes(m_newly_added_possible_graphics_penstrokes);
    m_closed_path_object_hypotheses = Util.append(m_closed_path_object_hypotheses,
      m_newly_added_closed_path_object_hypotheses);
    // Enclosed objects must be stored on the new closed paths before
    // createITextFieldGroupsForCPOsEnclosedObjects reads them.
    tellCPOsAboutStrokesTheyEnclose(m_newly_added_closed_path_object_hypotheses);

    // Runs before the text field search so new text objects carry real looks-like-text scores when
    // the non-conflicting search ranks them.
    performHandwritingRecognitionOnCOsPenStrokeTextObjects(m_newly_touched_text_object_hypotheses);

    createITextFieldGroupsForCPOsEnclosedObjects(m_newly_added_closed_path_object_hypotheses);
    // The new text side: text objects touched this pass plus text fields made this pass.
    DList all_new_itfs = Util.setUnion(m_newly_touched_text_object_hypotheses,
                                       m_newly_added_itext_field_hypotheses);
    DebugOutput.println("I::::: CPOs that enclose ITextFieldObjects ");
    DList new_itf_cpo_pairs =  new DList();
    // Closed-path/text-field pairings: new shapes with new text, old shapes with new text, and new
    // shapes with older text fields.
    DList temp_dlist =
      NLNode.find_ICPO_ITF_Pairs(m_newly_added_closed_path_object_hypotheses,
                                 all_new_itfs);
    new_itf_cpo_pairs = Util.append(new_itf_cpo_pairs, temp_dlist);
    temp_dlist =
      NLNode.find_ICPO_ITF_Pairs(preexisting_closed_path_object_hypotheses,
                                 all_new_itfs);
    new_itf_cpo_pairs = Util.append(new_itf_cpo_pairs, temp_dlist);

    temp_dlist =
      NLNode.find_ICPO_ITF_Pairs(m_newly_added_closed_path_object_hypotheses,
                                 m_itext_field_hypotheses);
    new_itf_cpo_pairs = Util.append(new_itf_cpo_pairs, temp_dlist);
    DList this_newly_added_nl_node_hypotheses =
      promote_ICPO_ITF_PairsToNLNodes(new_itf_cpo_pairs);
    m_newly_added_nl_node_hypotheses = Util.append(m_newly_added_nl_node_hypotheses,
                                                   this_newly_added_nl_node_hypotheses);
    m_nl_node_hypotheses = Util.append(m_nl_node_hypotheses,m_newly_added_nl_node_hypotheses);
    DebugOutput.println("m_newly_added_nl_node_hypotheses1: ");
    Util.printRawList(m_newly_added_nl_node_hypotheses);
    DebugOutput.println("m_nl_node_hypotheses1: ");
    Util.printRawList(m_nl_node_hypotheses);
    DList new_cc_itextfield_pairs = new DList();
    DebugOutput.println("II::::: CurvilinearConnectors with ITextFields ");

    // Older text is every text field and text object minus those touched this pass, so the pairing
    // with new connectors does not repeat new text.
    DList preexisting_itext_field_hypotheses =
      (DList)Util.setUnion(m_itext_field_hypotheses, m_text_object_hypotheses).clone();
    preexisting_itext_field_hypotheses =
      Util.setDifference(preexisting_itext_field_hypotheses,
                         m_newly_touched_text_object_hypotheses);
    DebugOutput.println("preexisting CCs:");
    Util.printRawList(preexisting_curvilinear_connector_hypotheses);
    DebugOutput.println("newly_added CCs:");
    Util.printRawList(m_newly_added_curvilinear_connector_hypotheses);

    DebugOutput.println("all_new_itfs:");
    Util.printRawList(all_new_itfs);
    DebugOutput.println("preexisting_itext_field_hypotheses:");
    Util.printRawList(preexisting_itext_field_hypotheses);
    // Connector/text pairings in the same three combinations; each pairing can create a link, a
    // node, both, or reuse existing ones.
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(m_newly_added_curvilinear_connector_hypotheses,
                               all_new_itfs);
    new_cc_itextfield_pairs = Util.append(new_cc_itextfield_pairs, temp_dlist);
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(preexisting_curvilinear_connector_hypotheses,
                               all_new_itfs);
    new_cc_itextfield_pairs = Util.append(new_cc_itextfield_pairs, temp_dlist);
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(m_newly_added_curvilinear_connector_hypotheses,
                               preexisting_itext_field_hypotheses);
    new_cc_itextfield_pairs = Util.append(new_cc_itextfield_pairs, temp_dlist);
    DebugOutput.println("new_cc_itextfield_pairs: ");
    Util.printRawList(new_cc_itextfield_pairs);
    DList[] new_nlnodes_and_nllinks =
      promote_CC_RCO_PairsToNLGraphObjects(new_cc_itextfield_pairs);
    m_newly_added_nl_node_hypotheses = Util.append(m_newly_added_nl_node_hypotheses,
                                                   new_nlnodes_and_nllinks[0]);
    m_nl_node_hypotheses = Util.append(m_nl_node_hypotheses,new_nlnodes_and_nllinks[0]);
    DebugOutput.println("m_nl_node_hypotheses2: ");
    Util.printRawList(m_nl_node_hypotheses);

    m_newly_added_nl_link_hypotheses = Util.append(m_newly_added_nl_link_hypotheses,
                                                   new_nlnodes_and_nllinks[1]);
    m_nl_link_hypotheses = Util.append(m_nl_link_hypotheses,new_nlnodes_and_nllinks[1]);

    DebugOutput.println("III::::: CurvilinearConnectors with new ClosedPathObjects ");

    DList new_cc_cpo_pairs = new DList();
    DebugOutput.println("preexisting CCs:");
    Util.printRawList(preexisting_curvilinear_connector_hypotheses);
    DebugOutput.println("newly_added CCs:");
    Util.printRawList(m_newly_added_curvilinear_connector_hypotheses);
    DebugOutput.println("preexisting CPOs:");
    Util.printRawList(preexisting_closed_path_object_hypotheses);
    DebugOutput.println("newly_added CPOs:");
    Util.printRawList(m_newly_added_closed_path_object_hypotheses);
    // Connector/closed-path pairings in the same three combinations.
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(m_newly_added_curvilinear_connector_hypotheses,
                               m_newly_added_closed_path_object_hypotheses);
    new_cc_cpo_pairs = Util.append(new_cc_cpo_pairs, temp_dlist);
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(m_newly_added_curvilinear_connector_hypotheses,
                               preexisting_closed_path_object_hypotheses);
    new_cc_cpo_pairs = Util.append(new_cc_cpo_pairs, temp_dlist);
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(preexisting_curvilinear_connector_hypotheses,
                               m_newly_added_closed_path_object_hypotheses);
    new_cc_cpo_pairs = Util.append(new_cc_cpo_pairs, temp_dlist);
    DebugOutput.println("new_cc_cpo_pairs: ");
    Util.printRawList(new_cc_cpo_pairs);

    new_nlnodes_and_nllinks =
      promote_CC_RCO_PairsToNLGraphObjects(new_cc_cpo_pairs);
    m_newly_added_nl_node_hypotheses = Util.append(m_newly_added_nl_node_hypotheses,
                                                   new_nlnodes_and_nllinks[0]);
    m_nl_node_hypotheses = Util.append(m_nl_node_hypotheses,new_nlnodes_and_nllinks[0]);
    DebugOutput.println("m_nl_node_hypotheses3: ");
    Util.printRawList(m_nl_node_hypotheses);

    m_newly_added_nl_link_hypotheses = Util.append(m_newly_added_nl_link_hypotheses,
                                                   new_nlnodes_and_nllinks[1]);
    m_nl_link_hypotheses = Util.append(m_nl_link_hypotheses,new_nlnodes_and_nllinks[1]);

    m_node_and_link_hypotheses = Util.append(m_nl_node_hypotheses, m_nl_link_hypotheses);

    // Collects every non-atomic hypothesis so selectability can be set on all of them after
    // acceptance.
    m_all_group_hypotheses = Util.setUnion(m_text_object_hypotheses,
                                           m_itext_field_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_closed_path_object_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_wedge_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_arrowhead_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_curvilinear_connector_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_nl_node_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_nl_link_hypotheses);
    m_all_group_hypotheses =
      RufObject.returnNonAtomicRufObjects(m_all_group_hypotheses);

    // Wedges and arrowheads are not proposed directly; the search meets them only as support of
    // proposed groups.
    DList groups_to_propose = Util.setUnion(m_text_object_hypotheses,
                                            m_itext_field_hypotheses);
    groups_to_propose = Util.append(groups_to_propose,m_nl_node_hypotheses);
    groups_to_propose = Util.append(groups_to_propose,m_nl_link_hypotheses);
    groups_to_propose = Util.append(groups_to_propose,m_closed_path_object_hypotheses);
    groups_to_propose = Util.append(groups_to_propose,m_curvilinear_connector_hypotheses);

    DebugOutput.println("before search m_text_object_hypotheses:");
    Util.printRawList(m_text_object_hypotheses);
    m_accepted_groups =
      searchForAcceptedHierarchicalHypotheses(groups_to_propose);
    DebugOutput.println("after search m_text_object_hypotheses:");
    Util.printRawList(m_text_object_hypotheses);
    // Only accepted groups stay self-selectable; every other hypothesis is hidden from tap
    // selection.
    setAsSelectableOnlyAcceptedObjects(m_all_group_hypotheses,
                                       m_accepted_groups);
    // Reinitialize the structure for tracking new objects
    m_newly_added_possible_graphics_penstrokes = new DList();
    m_newly_added_closed_path_object_hypotheses = new DList();
    m_newly_touched_text_object_hypotheses = new DList();
    m_newly_added_itext_field_hypotheses = new DList();
    m_newly_destroyed_itext_fields = new DList();
    m_newly_added_wedge_hypotheses = new DList();
    m_newly_added_arrowhead_hypotheses = new DList();
    m_newly_added_nl_node_hypotheses = new DList();
    m_newly_added_nl_link_hypotheses = new DList();
  }


  /**
   * Promotes each CC_RCO_TentativeLink to NLNode/NLLink objects.
   * Returns the newly created NLNodes in element 0 and the newly
   * created NLLinks in element 1.
   */
  public DList[] promote_CC_RCO_PairsToNLGraphObjects(DList ccrcotls) {
    // The passers are cleared before each pair, so a pair that creates nothing adds nothing; links
    // and nodes that were found rather than created are not returned.
    Enumeration iterator = ccrcotls.elements();
    DList new_nlnodes = new DList();
    DList new_nllinks = new DList();
    NLNode[] new_nlnode_passer = new NLNode[1];
    NLLink[] new_nllink_passer = new NLLink[1];
    while (iterator.hasMoreElements()) {
      NLLink.CC_RCO_TentativeLink ccrcotl =
        (NLLink.CC_RCO_TentativeLink)iterator.nextElement();
      new_nlnode_passer[0] = null;
      new_nllink_passer[0] = null;
      promote_CC_RCO_Pair(ccrcotl, new_nlnode_passer, new_nllink_passer);
      if (new_nlnode_passer[0] != null) {
        new_nlnodes.add(new_nlnode_passer[0]);
      }
      if (new_nllink_passer[0] != null) {
        new_nllinks.add(new_nllink_passer[0]);
      }
    }
    DList[] res = new DList[2];
    res[0] = new_nlnodes;
    res[1] = new_nllinks;
    return res;
  }


  /**
   * Finds or creates the NLLink built on the connector and the NLNode built on the end item, then
   * records the node at the connector's tail or head. Zero existing gives a new object, one is
   * reused, and more than one stops the promotion. A node item that is neither a closed path nor a
   * text field yields no node.
   */
  public void promote_CC_RCO_Pair(NLLink.CC_RCO_TentativeLink ccrcotl,
                           NLNode[] new_nlnode_passer,
                           NLLink[] new_nllink_passer) {
    NLNode nlnode = null;
    NLLink nllink = null;
    CurvilinearConnector cc =  (CurvilinearConnector)ccrcotl.getCC();
    RufConcreteObject node_item = ccrcotl.getRCO();
    int which_end = ccrcotl.getConnectionEnd(); // tail or head of CurvilinearConnector

    t_cc = cc;
    t_node_item = node_item;

    DebugOutput.println
      ("Promoting cc: " + cc.toString() + " node_item: "
       + node_item.toString());
    HashSet supported_nllinks = cc.getSupportedRufObjectsOfType("NLLink");
    if (supported_nllinks.size() == 0) {
      nllink = new NLLink(cc);
      nllink.addSelfSupportRoleToSupportAtoms();
      DebugOutput.println("Creating new NLLink " + nllink.toString()
                          + " from CC " + cc.toString());
      new_nllink_passer[0] = nllink;
    } else if (supported_nllinks.size() == 1) {
      nllink = (NLLink)supported_nllinks.iterator().next();
      DebugOutput.println("Found NLLink " + nllink.toString());
    } else {
      DebugOutput.println("problem, CurvilinearConnector " + cc.toString() +
        " supports more than one NLLink ");
      return;
    }
    HashSet supported_nlnodes = node_item.getSupportedRufObjectsOfType("NLNode");
    if (supported_nlnodes.size() == 0) {
      if (node_item instanceof IClosedPathObject) {
        nlnode = new NLNode((IClosedPathObject)node_item);
        nlnode.addSelfSupportRoleToSupportAtoms();
        DebugOutput.println("Creating new NLNode " + nlnode.toString()
          + " from cpo node_item " +  node_item.toString());
        new_nlnode_passer[0] = nlnode;
      } else if (node_item instanceof ITextField) {
        nlnode = new NLNode((ITextField)node_item);
        nlnode.addSelfSupportRoleToSupportAtoms();
        DebugOutput.println("Creating new NLNode " + nlnode.toString()
          + " from string node_item " +  nlnode.getNodeLabel().toString());
        new_nlnode_passer[0] = nlnode;
      } else {
        DebugOutput.println(" trying to instantiate an NLNode from "
                            + node_item.toString()
                            + " which is of class "
                            + node_item.getClass().getName());
      }
    } else if (supported_nlnodes.size() == 1) {
      nlnode = (NLNode)supported_nlnodes.iterator().next();
      DebugOutput.println("Found nlnode " + nlnode.toString()
                          + " for node_item " +  node_item.toString());
    } else {
      DebugOutput.println("problem, node_item " + node_item.toString() +
        " supports more than one NLNode ");
      return;
    }
    if (which_end == Geometry.TAIL) { // tail of CurvilinearConnector
        nllink.addPossibleTailAssociatedNode(nlnode);
    } else if (which_end == Geometry.HEAD) { // head of CurvilinearConnector
        nllink.addPossibleHeadAssociatedNode(nlnode);
    }

  }

  /**
   * Each pair is a two-element array: index 0 the closed path, index 1 the enclosed text field. A
   * new NLNode is made only when no node already on that closed path has this text field as its
   * label, so repeated pairings do not duplicate nodes. Only new nodes are returned.
   */
  public DList promote_ICPO_ITF_PairsToNLNodes(DList itf_cpo_pairs) {
    DList new_nlnode_list = new DList();
    Enumeration pair_iterator = itf_cpo_pairs.elements();
    while (pair_iterator.hasMoreElements()) {
      RufObject[] itf_icpo_pair =
        (RufObject[])pair_iterator.nextElement();
      IClosedPathObject icpo =
        (IClosedPathObject)itf_icpo_pair[0];
      ITextField itf = (ITextField)itf_icpo_pair[1];

      // See if there is already a supported nlnode for this pair
      boolean b_nln_already_exists_for_this_pair = false;
      HashSet icpo_supported_nlnodes =
        ((RufObject)icpo).getSupportedROsOfType("NLNode");
      Iterator nln_iterator = icpo_supported_nlnodes.iterator();
      while (nln_iterator.hasNext()) {
        NLNode nlnode = (NLNode)nln_iterator.next();
        if (nlnode.getNodeLabel() == itf) { // identity comparison
          b_nln_already_exists_for_this_pair = true; // don't need to create it
          DebugOutput.println
            ("NLNode " + nlnode.toString()  +
             " already exists for " + icpo.toString() +
             " enclosing " + itf.toString());
          break;
        }
      }
      if (!b_nln_already_exists_for_this_pair) {
        NLNode new_nlnode = new NLNode(icpo, itf);
        new_nlnode.addSelfSupportRoleToSupportAtoms();
        new_nlnode_list.add(new_nlnode);
        DebugOutput.println
          ("Creating new NLNode " + new_nlnode.toString()  +
           " from cpo " + icpo.toString() +
           " enclosing " + ((RufObject)itf).toString());
      }
    }
    return new_nlnode_list;
  }


  /**
   * All current junctions, each a cluster of stroke ends close enough to be treated as meeting.
   */
  public DList m_junction_objects = new DList(); // JunctionObjects
  /**
   * Multiplies TokenGeometry.SMALLEST_FEATURE_SIZE to give the distance within which ends share a
   * junction.
   */
  private static float ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR = 1.0f; // distance finding threshold for end join
  public static DList m_last_end_list;
  public static JunctionObject m_last_jo;


  /**
   * Takes an int, so only whole-number factors can be set this way.
   */
  static public void
    setEndsJunctionDistanceThresholdFactor(int val) {
    ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR = (float)val;
  }


  static public float
    getEndsJunctionDistanceThresholdFactor() {
    return ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR;
  }

  /**
   * Places each new stroke end into a junction. Nearby ends are found before this end is added to
   * the blackboard, so it never finds itself. With no neighbours it starts its own junction.
   * Otherwise neighbours are merged: a neighbour without a junction starts or grows a merge list;
   * a neighbour's junction is joined, or dissolved into the merge list, or fused with the junction
   * this end already joined. A non-empty merge list becomes one new junction. Every junction
   * touched gets its end links rebuilt.
   */
  public void updateEndLinksOfNewlyAddedPenStrokes() {

      // With a feature size of 10, as initialize requests, and the default factor 1.0, ends within
      // 10 of each other share a junction.
      float ends_distance_threshold = (TokenGeometry.SMALLEST_FEATURE_SIZE * ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR);

      JunctionObject our_happy_jo = null;
      DList modified_jos = new DList();

      DList new_ends = CurvilinearObject.gatherICOsEnds_dl(m_newly_added_possible_graphics_penstrokes);

      Enumeration new_end_iterator = new_ends.elements();
      while (new_end_iterator.hasMoreElements()) {
	    EndToken this_end = (EndToken) new_end_iterator.nextElement();

	// We look for any junctions which involve EndTokens near this end:

	      our_happy_jo = null;
	      DList ends_to_merge_into_new_jo = null;
	      DList nearby_ends_list = m_end_bb.findTokensWithinDistanceOfToken(this_end, ends_distance_threshold, SSBlackboard.All_Scales);
	      m_end_bb.addToken(this_end);

	      if (nearby_ends_list == null || nearby_ends_list.size() == 0) {
		     our_happy_jo = new JunctionObject(this_end, true);
		     this_end.addJunctionParticipatedIn(our_happy_jo);
		     // Listed as modified so its end links are built, and so a later end merged into it
		     // brings all its ends along.
		     modified_jos.add(our_happy_jo); // interestingly, the added junction will be both a MODIFIED JunctionObject as well as a NEW ONE -- but we do this so that if subsequently some other EndToken has to be merged into this one, then all the other associated EndTokens get merged in as well.
	      }

	// Otherwise, we must perform the merge of any EndTokens that participate in the JunctionObjects that involve any nearby EndTokens.

	      else {		// (nearby_ends_list != null) && (nearby_ends_list.size() > 0)

		      Enumeration nearby_end_iterator = nearby_ends_list.elements();
		      while (nearby_end_iterator.hasMoreElements()) {
			      EndToken nearby_end = (EndToken) nearby_end_iterator.nextElement();

			// handle easy case
			      if (nearby_end.getJunctionsParticipatedIn_dl().size() == 0) {
				      // Example: new end E near A, which already sits in junction J1 that E joined
				      // earlier in this loop, and B, which has no junction. Reaching B starts a
				      // merge list, pulls in J1's ends A and E and dissolves J1, ending with one
				      // new junction {B, A, E}.
				      if (ends_to_merge_into_new_jo == null) {
					      ends_to_merge_into_new_jo = new DList();
					      ends_to_merge_into_new_jo.add(nearby_end);
					      // this_end goes into the new junction; a junction it joined earlier in
					      // this loop is dissolved into it.
					      if (our_happy_jo != null) {
						      ends_to_merge_into_new_jo = Util.setUnion(ends_to_merge_into_new_jo, our_happy_jo.getEnds_dl());
						      m_junction_objects.remove(our_happy_jo);
						      modified_jos.remove(our_happy_jo);
						      our_happy_jo.removeSelfFromJunctionsParticipatedInByEnds();
					      }
					      else {
						      ends_to_merge_into_new_jo.add(this_end);
					      }
				      }
				      else {
					      ends_to_merge_into_new_jo.add(nearby_end);
				      }
			      }
			// handle other cases
			      else {    // if (nearby_end.getJunctionsParticipatedIn_dl().size() != 0)
				      // An end is treated as belonging to at most one junction; only the first
				      // listed is read.
				      JunctionObject nearby_end_jo = (JunctionObject) nearby_end.getJunctionsParticipatedIn_dl().at(0);
				      if (ends_to_merge_into_new_jo != null) {
					      m_junction_objects.remove(nearby_end_jo);
					      modified_jos.remove(nearby_end_jo);
					      ends_to_merge_into_new_jo = Util.setUnion(ends_to_merge_into_new_jo, nearby_end_jo.getEnds_dl());
					      nearby_end_jo.removeSelfFromJunctionsParticipatedInByEnds();
				      }
				      else  if (our_happy_jo == null) {
					      our_happy_jo = nearby_end_jo;
					      our_happy_jo.addEnd(this_end, true);
					      if (!modified_jos.contains(our_happy_jo)) modified_jos.add(our_happy_jo);
					      if (!this_end.getJunctionsParticipatedIn_dl().contains(nearby_end_jo)) {
						      DebugOutput.println(" but a problem that this_end " +this_end.toString()+ " does not now it participates in nearby_end_jo: " +nearby_end_jo.toString());
					      }
				      }
				      else {    //	  this is not our first merging rodeo

					      if (nearby_end_jo == our_happy_jo) {
						      if (our_happy_jo != nearby_end_jo) {
							      DebugOutput.println("ConceptSketchRecognizer updateEndLinks... how can we get here? " +this_end.toString());
						      }
					      }

					      else {    // (nearby_end_jo != our_happy_jo)
						      // This end already joined one junction and is near a second: both
						      // dissolve and their ends plus this end go into one new junction.
						      ends_to_merge_into_new_jo = Util.setUnion(nearby_end_jo.getEnds_dl(), our_happy_jo.getEnds_dl());
						      if (!ends_to_merge_into_new_jo.contains(this_end)) {
							      ends_to_merge_into_new_jo.add(this_end);
						      }

						      m_junction_objects.remove(nearby_end_jo);
						      modified_jos.remove(nearby_end_jo);
						      nearby_end_jo.removeSelfFromJunctionsParticipatedInByEnds();

						      m_junction_objects.remove(our_happy_jo);
						      modified_jos.remove(our_happy_jo);
						      our_happy_jo.removeSelfFromJunctionsParticipatedInByEnds();
					      }
				      }
			      }
		      }

		      if (ends_to_merge_into_new_jo != null) {
			      our_happy_jo = new JunctionObject(ends_to_merge_into_new_jo, true);
			      modified_jos.add(our_happy_jo);
		      }

		      // Consistency pass: every end on the blackboard should belong to a junction; an end
		      // with none is only logged.
		      DList all_ends = m_end_bb.gatherAllTokens();
		      Enumeration all_end_iterator = all_ends.elements();
		      while (all_end_iterator.hasMoreElements()) {
			      EndToken an_end = (EndToken) all_end_iterator.nextElement();
			      if (an_end.getJunctionsParticipatedIn_dl().size() == 0) {
				      DebugOutput.println("Problem: an_end: " +an_end.toString()+ " has empty junctions ...");
			      }
		      }
	      }
      }

      // Each surviving junction builds its end links once, after all merging is done, and is
      // registered if new.
      Enumeration modified_jo_iterator = modified_jos.elements();
      while (modified_jo_iterator.hasMoreElements()) {
	    JunctionObject modified_jo = (JunctionObject) modified_jo_iterator.nextElement();
	    updateEndLinksForJunctionObject(modified_jo);
	    if (!m_junction_objects.contains(modified_jo))
		    m_junction_objects.add(modified_jo);
      }
  }

  /**
   * Junctions with more ends than this get no end links, e.g. a junction of 9 ends is left
   * unlinked.
   */
  public static int m_max_junction_size = 8;

  /**
   * Records the junction for inspection and builds the end links among its ends.
   */
  public void updateEndLinksForJunctionObject(JunctionObject modified_jo) {
      DList end_list = modified_jo.getEnds_dl();

      m_last_jo = modified_jo;
      m_last_end_list = end_list;

      // junctions with too many ends are skipped
      if (end_list.size() <= m_max_junction_size) {
              SimpleEndLink.establishSimpleAndAssertiveEndLinksForLocalTRclosure(end_list, 0);
      }
  }


  /**
   * Closed source strokes found in the last closed-path search, before and after dropping those
   * already used, kept for inspection.
   */
  public DList m_closed_unbroken_src_pss_1;
  public DList m_closed_unbroken_src_pss_2;

  /**
   * Finds new closed paths seeded by the new stroke pieces. A closed piece, or the closed unbroken
   * stroke it came from, becomes a source; a source already the sole support of a closed path
   * found among all atoms is dropped. Each remaining source makes a closed path from its broken-up
   * fragments. The combined set is consolidated, paths with fewer than 4 points are skipped, and
   * the rest register their support roles and are returned.
   */
  public DList formClosedPathGroupsSeededPenStrokes(DList seed_possible_graphics_pen_strokes) {

      DList closed_unbroken_source_pss = new DList();
      DList new_closed_path_object_hypotheses = new DList();

      Enumeration ps_iterator = seed_possible_graphics_pen_strokes.elements();
      while (ps_iterator.hasMoreElements()) {
	    PenStroke ps = (PenStroke) ps_iterator.nextElement();
	    if (ps.curveIsEssentiallyClosedP()) {
		 closed_unbroken_source_pss.add(ps);
	    }
	    PenStroke orig_unbroken_src_ps = ps.getOrigUnbrokenPenStrokeSource();
	    // A circle broken at corners into three pieces: none of the pieces is closed, but their
	    // unbroken source is, so it is added once and the shape is rebuilt from the three
	    // fragments.
	    if ( (orig_unbroken_src_ps != null) && orig_unbroken_src_ps.curveIsEssentiallyClosedP() && !closed_unbroken_source_pss.contains(orig_unbroken_src_ps)) {
		 closed_unbroken_source_pss.add(orig_unbroken_src_ps);
	    }
      }

      m_closed_unbroken_src_pss_1 = (DList) closed_unbroken_source_pss.clone();

      // Next, drop closed pen strokes that already support a single-penstroke CPO

      DList cpos = ClosedPathObject.findClosedPathObjects(Util.hashSetToDList(m_primary_object_hs), m_newly_added_possible_graphics_penstrokes, 0);

      if (cpos != null && cpos.size() > 0) {
	  Enumeration cpo_iterator = cpos.elements();
	  while (cpo_iterator.hasMoreElements()) {
	      ClosedPathObject cpo = (ClosedPathObject) cpo_iterator.nextElement();
	      DList cpo_support = cpo.getSupportAtoms();
	      if (cpo_support.size() == 1) {
		  PenStroke support_ps = (PenStroke) cpo_support.at(0);
		  closed_unbroken_source_pss.remove(support_ps);
	      }
	  }
      }

      m_closed_unbroken_src_pss_2 = (DList) closed_unbroken_source_pss.clone();


      ps_iterator = closed_unbroken_source_pss.elements();
      while (ps_iterator.hasMoreElements()) {
	  PenStroke ps = (PenStroke) ps_iterator.nextElement();
	  DList support_list = ps.getBrokenUpFragments();
	  // A source that was never broken up supports the closed path by itself.
	  if (support_list == null) {
	      support_list = new DList(); support_list.add(ps);
	  }
	  ClosedPathGroup cpg = new ClosedPathGroup(support_list);
	  cpg.setGroupSpec(ClosedPathGroup.outside_CCW_group_spec);
	  ClosedPathObject cpo = new ClosedPathObject(cpg);
	  if (cpo.getPath().size() < 4) {
	      continue;   // degenerate and small ClosedPathObjects are pretty unlikely to be recognized
	  }
	  cpos.add(cpo);
      }

      // Merges closed paths that the helper judges to coincide by pose and shared support, so one
      // drawn shape does not yield several hypotheses.
      cpos = ClosedPathObject.consolidateClosedPathObjectsByPoseClustersAndSupportOverlap(cpos);

      if (cpos != null && cpos.size() > 0) {
	  Enumeration cpo_iterator = cpos.elements();
	  while (cpo_iterator.hasMoreElements()) {
	      ClosedPathObject cpo = (ClosedPathObject) cpo_iterator.nextElement();
	      if (cpo.getPath().size() < 4) {
		  continue;   // degenerate and small ClosedPathObjects are pretty unlikely to be recognized
	      }
	      new_closed_path_object_hypotheses.add(cpo);
	      cpo.addSelfSupportRoleToSupportAtoms();
	  }

	  return new_closed_path_object_hypotheses;
      }
      else return new_closed_path_object_hypotheses;

  }


  /**
   * Returns the live list, not a copy.
   */
  public DList getClosedPathObjects() {
      return m_closed_path_object_hypotheses;
  }


  /**
   * For each text object, looks at every object the helper finds over the same support atoms. If
   * the text object is alone there it stays. Otherwise a closed path among them is kept (the last
   * one found) or, with none, the text object itself, and the others are subsumed. Subsumed text
   * objects lose their support roles and leave both text lists; other subsumed kinds are only
   * logged. Example: a text object and a closed path over the same four strokes leave only the
   * closed path.
   */
  public void removeTextObjectGroupsRedundantWithClosedPathGroups(DList tos_to_consider) {

      DList subsumed_tos = new DList();

      DebugOutput.println("removeTextObjectGroupsRedundantWithClosedPathGroups tos_to_consider: ");
      Util.printRawList(tos_to_consider);


      Enumeration to_iterator = tos_to_consider.elements();
      while (to_iterator.hasMoreElements()) {
	    TextObject to = (TextObject) to_iterator.nextElement();

	    RufObject subsuming_cpo_or_to = null;

	    DList to_ipsod_support = to.getSupportAtoms();
	    DList all_ros_with_to_support = RufObject.returnAllExistingRufObjectsRepresentingObjects(to_ipsod_support);
	    if (all_ros_with_to_support.size() == 1) {
		continue;
	    }


	    Enumeration ro_iterator = all_ros_with_to_support.elements();
	    while (ro_iterator.hasMoreElements()) {
		    RufObject ro = (RufObject) ro_iterator.nextElement();
		    if (ro instanceof ClosedPathObject) {
			    subsuming_cpo_or_to = ro;
		    }
	    }
	    if (subsuming_cpo_or_to == null) {
		    subsuming_cpo_or_to = to;
	    }
	    all_ros_with_to_support.remove(subsuming_cpo_or_to);
	    DebugOutput.println("subsuming_cpo_or_to: " +subsuming_cpo_or_to.toString());
	    subsumed_tos = Util.append(subsumed_tos, all_ros_with_to_support);
      }

      if (subsumed_tos.size() == 0) {
	      return;
      }


      to_iterator = subsumed_tos.elements();
      while (to_iterator.hasMoreElements()) {
	    RufObject subsumed_ro =  (RufObject) to_iterator.nextElement();
	    if (subsumed_ro instanceof TextObject) {
		subsumed_ro.eliminateSelfSupportRoleFromSupportAtoms();
	    }
	    else {
                DebugOutput.println("interesting, subsumed_ro " +subsumed_ro.toString()+ " is subsumed but is not a TextObject");
		continue;
	    }

      }

      m_text_object_hypotheses = Util.setDifference(m_text_object_hypotheses, subsumed_tos);
      DebugOutput.println("removeTextObjectGroupsRedundantWithClosedPathGroups now removing ");
      Util.printRawList(subsumed_tos);

      m_newly_touched_text_object_hypotheses = Util.setDifference(m_newly_touched_text_object_hypotheses, subsumed_tos);
      return;
  }


  /**
   * For each closed path that encloses anything, first adds text objects for the enclosed parts of
   * text reaching outside it, then builds one text field from the enclosed text. The order lets
   * the new partial text objects compete in that search.
   */
  public void createITextFieldGroupsForCPOsEnclosedObjects(DList cpos_to_consider) {
      Enumeration cpo_iterator = cpos_to_consider.elements();
      while (cpo_iterator.hasMoreElements()) {
	    ClosedPathObject cpo = (ClosedPathObject) cpo_iterator.nextElement();
	    HashSet this_cpo_enclosed_objects = cpo.getEnclosedObjects();
	    if (this_cpo_enclosed_objects.size() < 1) continue;
	    this.addTextObjectsFragmentingPartiallyEnclosedTextObjects(this_cpo_enclosed_objects);
	    this.createITextFieldGroupsForEnclosedObjects(this_cpo_enclosed_objects);

      }

  }

  // This routine is intended to be applied to any hypothesis for an enclosed HashSet of atoms,
  // which may in particular include TextObjects from the primary collection


  public void addTextObjectsFragmentingPartiallyEnclosedTextObjects(HashSet hs_enclosed_atoms) {
    // For every text object the enclosed atoms help support: if all its atoms are enclosed nothing
    // happens; otherwise the enclosed part becomes a new, recognized text object unless some
    // object already stands for exactly that part. Example: text over stroke a inside and stroke b
    // outside yields a new text object over a.
    HashSet hs_all_supported_ros = RufObject.gatherROsSupportedByRufObjectsUpwardRecursively(hs_enclosed_atoms);
    if (hs_all_supported_ros == null) {
      DebugOutput.println("addFragmentedTextObjectsForEnclosedAtoms saw a null set of all_supported_ros");
      return;
    }

    Iterator ro_iterator = hs_all_supported_ros.iterator();

    while (ro_iterator.hasNext()) {
      RufObject ro = (RufObject) ro_iterator.next();
      if (! (ro instanceof TextObject)) {
	      continue;
      }

      DList dl_ro_support = ro.getSupportAtoms();
      if (Util.hashSetContainsDList(hs_enclosed_atoms, dl_ro_support)) {
	      // we have nothing to do, the enclosed object is one we know well
      }
      else {
	     HashSet hs_ro_support = Util.dListToHashSet(dl_ro_support);
	     HashSet hs_nonenclosed_ro_support = Util.setDifference(hs_ro_support, hs_enclosed_atoms);
	     if (hs_nonenclosed_ro_support.size() == 0) {

	     }
	     else {
		    HashSet hs_contained_ro_support = Util.setIntersection(hs_ro_support, hs_enclosed_atoms);
		    DList dl_contained_ro_support = Util.hashSetToDList(hs_contained_ro_support);
		    if (dl_contained_ro_support.size() != 0) {
			RufObject existing_contained_ro_object = RufObject.returnExistingRufObjectRepresentingObjects(dl_contained_ro_support);
			if (existing_contained_ro_object != null) {
			  // what should we do here??? Assert that the two objects both extant are the same??
			}
			else {
			  // we have a TextObject we need to add to existing structures:

			  TextObject new_to = new TextObject(hs_contained_ro_support);
			  dl_contained_ro_support = Util.hashSetToDList(hs_contained_ro_support);
			  // Recognized right away because this text object is created outside the normal
			  // recognition step for touched text.
			  performHandwritingRecognitionOnPenStrokeTextObject(new_to);
			  Util.hashSetToDList(hs_enclosed_atoms);
			  new_to.addSelfSupportRoleToSupportAtoms();
			  m_text_object_hypotheses.add(new_to);
			  m_newly_touched_text_object_hypotheses.add(new_to);
			}
		    }
	     }
      }
      }
  }

  /**
   * Builds the one text field for a closed path's contents. Text objects and closed paths fully
   * supported by the enclosed atoms are collected; a disjoint best-scoring set of text objects is
   * chosen and laid out into lines and columns. A single field is taken as is; with several, the
   * one holding most text objects wins, ties keeping the first. With none, nothing changes. The
   * text objects not chosen are demoted, and every closed path fully supported by the enclosed
   * atoms, such as a smaller box drawn inside, stops being a hypothesis.
   */
  public void createITextFieldGroupsForEnclosedObjects(HashSet hs_objects) {

    DList all_supported_itos = new DList();
    DList all_supported_cpos = new DList();

    RufConcreteObject enclosed_itf = null;

    HashSet all_supported_ros_hs = RufObject.gatherROsFullySupportedByAtoms(hs_objects);
    // String graphic objects among the enclosed atoms count as text too.
    HashSet sgos_hs = Util.returnObjectsOfType("StringGraphicObject", hs_objects);
    all_supported_ros_hs.addAll(sgos_hs);

    Iterator supporteds_iterator = all_supported_ros_hs.iterator();

    while (supporteds_iterator.hasNext()) {
      RufObject ro = (RufObject) supporteds_iterator.next();
      if (ro instanceof ITextObject) {
	      all_supported_itos.add(ro);
      }
      else if (ro instanceof ClosedPathObject) {
	      all_supported_cpos.add(ro);
      }
    }

    DList ok_itos = searchForNonconflictingITextObjects(hs_objects);

    // Lines and columns are formed in the horizontal direction with a parameter of 3.
    DList enclosed_itf_list = TextColumn.formTextLinesAndColumnsFromITextObjects(ok_itos, Geometry.HORIZONTAL, 3f);
    PPDTextField.assignLooksLikeTextScoresToTextLinesAndTextColumns(enclosed_itf_list);

    DebugOutput.println("createITextFieldGroupsForEnclosedObjects enclosed_itf_list: ");
    Util.printRawList(ok_itos);
    Util.printRawList(enclosed_itf_list);

    if (enclosed_itf_list.size() == 1) {
	    enclosed_itf = (RufConcreteObject) enclosed_itf_list.at(0);
    }

    // for now just pick the field holding the most TextObjects:

    else if (enclosed_itf_list.size() > 1) {
	    DebugOutput.println("interesting, enclosed text doesn't form a single ITextObject, TextLine, TextColumn, or StringGraphicObject");
	    Util.printRawList(hs_objects);
	    int biggest_size = 0;
	    ITextField biggest_itf = null;
	    Enumeration itf_iterator = enclosed_itf_list.elements();
	    while (itf_iterator.hasMoreElements()) {
		    ITextField this_itf = (ITextField) itf_iterator.nextElement();
		    if (this_itf.getTextObjectsDL().size() > biggest_size) {
			    biggest_size = this_itf.getTextObjectsDL().size();
			    biggest_itf = this_itf;
		    }
	    }
	    enclosed_itf = (RufConcreteObject) biggest_itf;
    }


    else if (enclosed_itf_list.size() == 0) {
            DebugOutput.println("problem, enclosed text forms no TextObject, TextLine, TextColumn, or StringGraphicObject");
            Util.printRawList(hs_objects);
            return;
    }

    if (enclosed_itf == null) {
            DebugOutput.println("problem, enclosed text is null and seems not to form any TextObject, TextLine, TextColumn, or StringGraphicObject");
            Util.printRawList(hs_objects);
            return;
    }

    enclosed_itf.addSelfSupportRoleToSupportAtoms();
    m_itext_field_hypotheses.add(enclosed_itf);
    m_newly_added_itext_field_hypotheses.add(enclosed_itf);

    // Text objects supported by the enclosed atoms but not chosen lose their roles, leave both
    // text lists and are recorded as newly destroyed.
    DList no_longer_valid_itos = Util.setDifference(all_supported_itos, ok_itos);
    Enumeration ito_iterator = no_longer_valid_itos.elements();
    while (ito_iterator.hasMoreElements()) {
	    ITextObject ito = (ITextObject) ito_iterator.nextElement();
	    ((RufObject) ito).eliminateSelfSupportRoleFromSupportAtoms();
	    m_text_object_hypotheses.remove(ito);
	    DebugOutput.println("createITextFieldGroupsForEnclosedObjects now removing " +ito.toString());
	    m_newly_touched_text_object_hypotheses.remove(ito);
	    m_newly_destroyed_itext_fields.add(ito);
    }

    Enumeration cpo_iterator = all_supported_cpos.elements();
    while (cpo_iterator.hasMoreElements()) {
	    ClosedPathObject cpo = (ClosedPathObject) cpo_iterator.nextElement();
	    cpo.eliminateSelfSupportRoleFromSupportAtoms();
	    m_closed_path_object_hypotheses.remove(cpo);
	    m_newly_added_closed_path_object_hypotheses.remove(cpo);
    }

  }

  /**
   * Converts the list to a set and runs the set version.
   */
  public static DList searchForNonconflictingITextObjects(DList atoms) {
      return searchForNonconflictingITextObjects(Util.dListToHashSet(atoms));
  }

	/**
	 * Chooses the best-scoring text objects over hs_atoms whose atoms do not overlap. Candidates
	 * are text objects fully supported by the atoms plus string graphic objects in the set; with
	 * one or none they are returned without search. Otherwise they are sorted by looks-like-text
	 * score, indexed, and each row of the matrix marks its atoms. Each candidate's atoms must be
	 * in hs_atoms so their indices are set. Scores are used unclamped, unlike the hierarchical
	 * search.
	 */
	public static DList searchForNonconflictingITextObjects(HashSet hs_atoms) {
		// hs_atoms is a set of atoms
		// only return ITextObjects formed by disjoint set of atomic support elements
		// pick the right ones based on scores

		DList all_itos = new DList();
		double score;
		HashSet all_supported_ros_hs = RufObject.gatherROsFullySupportedByAtoms(hs_atoms);
		HashSet sgos_hs = Util.returnObjectsOfType("StringGraphicObject", hs_atoms);
		all_supported_ros_hs.addAll(sgos_hs);
		Iterator supporteds_iterator = all_supported_ros_hs.iterator();
		while (supporteds_iterator.hasNext()) {
			RufObject ro = (RufObject)supporteds_iterator.next();
			if (ro instanceof ITextObject) {
				all_itos.add(ro);
			}
		} // end of iteration over fully-supported ROs
		
		int num_atoms = hs_atoms.size();
        int num_itos = all_itos.size();
        if (num_itos <= 1) {
            return all_itos;
        }
        
        Sorting.sort(all_itos,TextObject.m_looks_like_text_score_comparator);
		
		DebugOutput.println("TextObject scores:");
		for (int i=0;i<all_itos.size();i++) {
            DebugOutput.print(new StringBuilder(String.valueOf(((ITextObject)all_itos.at(i)).getScore())).append(" ").toString());
        }
		DebugOutput.println("");
		
		// Numbers the atoms so getGindex gives each one a column of the support matrix.
		RufObject.gindexTokens(hs_atoms);
		RufObject[] gindexed_ito_array = RufObject.gindexTokens(all_itos);

		// support_relation_matrix[ito_index][po_index]
		boolean[][] support_relation_matrix = new boolean[num_itos][num_atoms];
		double[] ito_score_array = new double[num_itos];

		int ito_index;
		for (ito_index = 0; ito_index < num_itos; ito_index++) {
			ITextObject ito = (ITextObject) gindexed_ito_array[ito_index];
			Enumeration support_iterator = ito.getSupportAtoms().elements();
			while (support_iterator.hasMoreElements()) {
				RufConcreteObject atom = (RufConcreteObject) support_iterator.nextElement();
				int po_index = atom.getGindex();
				support_relation_matrix[ito_index][po_index] = true;

			}
			score = ito.getScore();
			ito_score_array[ito_index] = score;
		}// end of iteration over ITOs

		boolean[] accepted_ito_array = searchForOptimalFlatGroupsWithDisjointSupport(support_relation_matrix, ito_score_array);
		
		// return a DList, not a boolean[]
		DList accepted_itos = new DList();
		for (ito_index = 0; ito_index < num_itos; ito_index++) {
			if (accepted_ito_array[ito_index]) {
				ITextObject accepted_ito = (ITextObject) gindexed_ito_array[ito_index];
				accepted_itos.add(accepted_ito);
			}
			
		} // end of iteration over ITOs
		return accepted_itos;

	}

    /**
     * Accepted groups become self-selectable and are entered into their atoms' selectables; every
     * other hypothesis in the list is made not self-selectable. Accepted groups missing from the
     * hypothesis list are left untouched.
     */
    public void setAsSelectableOnlyAcceptedObjects(DList all_group_hypotheses, DList accepted_groups) {
        HashSet accepted_groups_hs = new HashSet();
        for (Enumeration accepted_groups_iterator = accepted_groups.elements(); accepted_groups_iterator
                .hasMoreElements(); accepted_groups_hs.add(accepted_groups_iterator.nextElement())) {
        }
        for (Enumeration group_hypothesis_iterator = all_group_hypotheses.elements(); group_hypothesis_iterator
                .hasMoreElements();) {
            RufObject ro = (RufObject) group_hypothesis_iterator.nextElement();
            if (accepted_groups_hs.contains(ro)) {
                ro.setSelfSelectable(true);
                ro.ensureAtomicSupportHasThisROAsASelectable();
            } else {
                ro.setSelfSelectable(false);
            }
        }
    }

    /**
     * Stores on each closed path the primary atoms it encloses, using an empty set rather than
     * null so later size checks on getEnclosedObjects work.
     */
    public void tellCPOsAboutStrokesTheyEnclose(DList cpos_to_consider) {
        for (Enumeration cpo_iterator = cpos_to_consider.elements(); cpo_iterator.hasMoreElements(); ) {
            ClosedPathObject cpo = (ClosedPathObject) cpo_iterator.nextElement();
            HashSet this_cpo_enclosed_ipsods = cpo.returnEnclosedObjects(m_primary_object_hs);
            if (this_cpo_enclosed_ipsods==null || this_cpo_enclosed_ipsods.size()==0) {
                cpo.setEnclosedObjects(new HashSet());
            } else {
                cpo.setEnclosedObjects(this_cpo_enclosed_ipsods);
            }
        }

    }
    
    /** the MS Handwriting Recognition Client */
    public static MicrosoftHandwritingReco ms_ms_hw_reco = new MicrosoftHandwritingReco();

	/**
	 * Applies to the one recognizer instance shared by all text objects.
	 */
	public static void setHWRecUseTimingData(boolean val) {
		ms_ms_hw_reco.setUseTimingData(val);
	}
	
	
    public static DList m_last_penpath_list;
    
	/**
	 * Resets the tap snapshot so the next tap starts a new selection, then formalizes the objects
	 * behind the ids.
	 */
	@Override
	public String formalizeObjects(int[] ppd_id_array) {
		DList ipsod_list = lookupObjectsForIds(ppd_id_array);
        m_previously_selected_objects = new DList();
        return formalizeObjects(ipsod_list);
	}

    /**
     * Replaces rough groups with formal graphic objects and returns the XML telling the UI what
     * changed. Groups fully supported by the given atoms and accepted are formalized; groups only
     * partly supported and not accepted are ejected. Closed paths, text objects and arrowheads are
     * formalized themselves and leave the accepted groups with all their support; a connector
     * contributes its connector graphic. Each gets a formal counterpart once, remembered through
     * its AlternativeFormalityRelatedInterpretation, so formalizing again reuses it. Needs a prior
     * structure pass.
     */
    public String formalizeObjects(DList ipsod_list) {
		DebugOutput.println("\n****formalizeObjects ");
        Util.printRawList(ipsod_list);
        DList support_atoms_to_remove = new DList();
        DList fully_supported = RufObject.gatherROsFullySupportedByAtoms(ipsod_list);
        fully_supported = Util.setIntersection(fully_supported, m_accepted_groups);
        DebugOutput.println(" fully_supported_rcos:");
        Util.printRawList(fully_supported);
        DList partially_supported_ros = Util.hashSetToDList(
            RufObject.gatherROsSupportedByRufObjectsUpwardRecursively(ipsod_list) );
        // Groups partly resting on these atoms that the search did not accept cannot survive the
        // atoms' removal, so they are ejected first.
        DList ejected_ros = Util.setDifference(partially_supported_ros, m_accepted_groups);

        ejectGroups(ejected_ros);
        DList groups = new DList();
        
        RufConcreteObject go;
        for (Enumeration go_iterator = fully_supported.elements(); go_iterator
                .hasMoreElements(); ) {
            go = (RufConcreteObject) go_iterator.nextElement();
            DebugOutput.println(new StringBuilder("considering rco ").append(go.toString()).toString());
            if (!(go instanceof ClosedPathObject) &&
                    !(go instanceof TextObject) && 
                    !(go instanceof Arrowhead)) {
                if (go instanceof CurvilinearConnector) {
                    ICurvilinearObject ico_connector_graphic = ((CurvilinearConnector) go).getConnectorGraphic();
                    if (ico_connector_graphic instanceof PenStroke) {
                        groups.add(ico_connector_graphic);
                        DebugOutput.println(new StringBuilder("BBB ").append(go.toString()).append("  formalizable_rcos:").toString());
                        Util.printRawList(groups);
                        
                    } else if (ico_connector_graphic instanceof CurvilinearObject) {
                        groups.add(ico_connector_graphic);
                        DebugOutput.println(new StringBuilder("BBB ").append(go.toString()).append("  formalizable_rcos:").toString());
                        Util.printRawList(groups);
                    }

                }
            } else {
                groups.add(go);
                m_accepted_groups.remove(go);
                HashSet formalizable_go_support = go.getAllSupportObjectsRecursively();
                // The group's whole support tree leaves the accepted groups too, so no part of it
                // is formalized a second time.
                m_accepted_groups = Util.setDifference(m_accepted_groups, Util.hashSetToDList(formalizable_go_support));
                DebugOutput.println(new StringBuilder("AAA ").append(go.toString()).append("    formalizatble_rcos:").toString());
                Util.printRawList(groups);
            }
        }// end of iteration over fully-supported accepted objects

        DList newly_formalized_grouping_objects = new DList();
        DList objects_to_formalize = new DList();

        DebugOutput.println("\n\n formalizable_rcos:");
        Util.printRawList(groups);
        
        for (Enumeration gos_iterator = groups.elements(); gos_iterator
                .hasMoreElements(); ) {
            RufConcreteObject gobj = (RufConcreteObject) gos_iterator
                    .nextElement();

            if (gobj instanceof ClosedPathObject) {
                ClosedPathObject cpo = (ClosedPathObject) gobj;
                objects_to_formalize.add(cpo);
                GraphicObject formal_graphic_object;
                // With no recorded counterpart a new one is made, indexed by id and linked both
                // ways; with one, the first counterpart is reused.
                OrderedSet afris = cpo.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
                if (afris == null || afris.size() == 0) {
                    formal_graphic_object = cpo.getFormalCounterpart();
                    formal_graphic_object.setSelfSelectable(true);
                    formal_graphic_object.addSelectable(RufObject.m_null_ruf_object);
                    formal_graphic_object.addSelectable(formal_graphic_object);
                    newly_formalized_grouping_objects.add(formal_graphic_object);
                    m_object_hashtable.put(formal_graphic_object.getId(), formal_graphic_object);
                    AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(cpo,formal_graphic_object);
                } else {
                    Enumeration afris_iterator = afris.elements();
                    AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
                    formal_graphic_object = (GraphicObject) afri.getRelatedToObject();
                }

                DList this_go_support_atoms = cpo.getSupportAtoms();
                support_atoms_to_remove = Util.append(support_atoms_to_remove, this_go_support_atoms);

                // Support roles move to the formal object before the hypothesis roles, so objects
                // built on the closed path end up built on its replacement.
                swapSupportRoles(cpo, formal_graphic_object);
                swapRecognizerHypothesesRoles(cpo, formal_graphic_object);
            } else if (gobj instanceof ICurvilinearConnectorTerminator) {
                objects_to_formalize.add(gobj);
                GraphicObject formal_graphic_object = null;
                OrderedSet afris = gobj.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
                if (afris == null || afris.size() == 0) {
                    if (gobj instanceof Arrowhead) {
                        Arrowhead ah;
                        ah = (Arrowhead) gobj;

                        formal_graphic_object = new ArrowheadGraphicObject(ah);
                        formal_graphic_object.setSelfSelectable(true);
                        formal_graphic_object.addSelectable(RufObject.m_null_ruf_object);
                        formal_graphic_object.addSelectable(formal_graphic_object);
                        newly_formalized_grouping_objects.add(formal_graphic_object);
                        m_object_hashtable.put(formal_graphic_object.getId(), formal_graphic_object);
                        AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(ah,formal_graphic_object);
                    } else {
                        DebugOutput.println("Can only formalize an Arrowhead ICurvilinearConnectorTerminator now ");
                        continue;
                    }
                } else {
                    Enumeration afris_iterator = afris.elements();
                    AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
                    formal_graphic_object = (GraphicObject) afri.getRelatedToObject();
                }
 
                if (formal_graphic_object!=null) {
                    swapSupportRoles(gobj, formal_graphic_object);
                    swapRecognizerHypothesesRoles(gobj, formal_graphic_object);
                    DList this_go_support_atoms = gobj.getSupportAtoms();
                    support_atoms_to_remove = Util.append(support_atoms_to_remove, this_go_support_atoms);
                }
            } else if (gobj instanceof ICurvilinearObject) {
                RufConcreteObject curvilinear_graphic_object = gobj;
                objects_to_formalize.add(curvilinear_graphic_object);
                GraphicObject formal_graphic_object;
                OrderedSet afris = curvilinear_graphic_object.getRelationsOfType("AlternativeFormalityRelatedInterpretation");

                if (afris == null || afris.size() == 0) {
                    if (gobj instanceof PenStroke) {
                        ICurvilinearObject ico = (ICurvilinearObject) curvilinear_graphic_object;
                        Path path = ico.getPath();
                        // A single pen stroke is formalized as a fitted arc; any other curvilinear
                        // object becomes a polyline simplified with a tolerance of 4.
                        Arc arc = path.fitArc();
                        formal_graphic_object = new ArcGraphicObject(arc);
                        formal_graphic_object.setSelfSelectable(true);
                        formal_graphic_object.addSelectable(RufObject.m_null_ruf_object);
                        formal_graphic_object.addSelectable(formal_graphic_object);
                        newly_formalized_grouping_objects.add(formal_graphic_object);
                        m_object_hashtable.put(formal_graphic_object.getId(), formal_graphic_object);
                        AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(curvilinear_graphic_object,formal_graphic_object);
                    } else if (gobj instanceof CurvilinearObject) {
                        ICurvilinearObject co = (ICurvilinearObject) curvilinear_graphic_object;
                        Path path = co.getPath();
                        float min_dist = 4;
                        Path polyline = path.splitAndMergeApproximate(min_dist);
                        formal_graphic_object = new PolylineGraphicObject(polyline);
                        formal_graphic_object.setSelfSelectable(true);
                        formal_graphic_object.addSelectable(RufObject.m_null_ruf_object);
                        formal_graphic_object.addSelectable(formal_graphic_object);
                        newly_formalized_grouping_objects.add(formal_graphic_object);
                        m_object_hashtable.put(formal_graphic_object.getId(), formal_graphic_object);
                        AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(curvilinear_graphic_object,formal_graphic_object);
                    } else {
                        ICurvilinearObject ico = (ICurvilinearObject) curvilinear_graphic_object;
                        Path path = ico.getPath();
                        float min_dist = 4;
                        Path polyline = path.splitAndMergeApproximate(min_dist);
                        formal_graphic_object = new PolylineGraphicObject(polyline);
                        formal_graphic_object.setSelfSelectable(true);
                        formal_graphic_object.addSelectable(RufObject.m_null_ruf_object);
                        formal_graphic_object.addSelectable(formal_graphic_object);
                        newly_formalized_grouping_objects.add(formal_graphic_object);
                        m_object_hashtable.put(formal_graphic_object.getId(), formal_graphic_object);
                        AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(curvilinear_graphic_object,formal_graphic_object);
                    }
                } else {
                    Enumeration afris_iterator = afris.elements();
                    AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
                    formal_graphic_object = (GraphicObject) afri.getRelatedToObject();
                }
                
                swapSupportRoles(curvilinear_graphic_object,formal_graphic_object);
                swapRecognizerHypothesesRoles(curvilinear_graphic_object, formal_graphic_object);
                
                // An atomic curve removes itself from the canvas; a composite one removes its
                // support atoms.
                if (curvilinear_graphic_object.getIsAtomic()) {
                    support_atoms_to_remove.add(curvilinear_graphic_object);
                } else {
                    DList this_go_support_atoms = curvilinear_graphic_object.getSupportAtoms();
                    support_atoms_to_remove = Util.append(support_atoms_to_remove, this_go_support_atoms);
                }
            } else if (gobj instanceof TextObject) {
                TextObject to = (TextObject) gobj;
                objects_to_formalize.add(to);
                m_accepted_groups.remove(to);
                StringGraphicObject formal_string_object;

                OrderedSet afris = to.getRelationsOfType("AlternativeFormalityRelatedInterpretation");

                if (afris == null || afris.size() == 0) {
                    formal_string_object = new StringGraphicObject(to);
                    
                    formal_string_object.setSelfSelectable(true);
                    formal_string_object.addSelectable(RufObject.m_null_ruf_object);
                    formal_string_object.addSelectable(formal_string_object);
                    newly_formalized_grouping_objects.add(formal_string_object);
                    m_object_hashtable.put(formal_string_object.getId(), formal_string_object);
                    AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(to, formal_string_object);

                } else {
                    Enumeration afris_iterator = afris.elements();
                    AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
                    formal_string_object = (StringGraphicObject) afri.getRelatedToObject();
                }
                swapSupportRoles(to, formal_string_object);
                swapRecognizerHypothesesRoles(to, formal_string_object);

                DList this_go_support_atoms = to.getSupportAtoms();
                support_atoms_to_remove = Util.append(support_atoms_to_remove, this_go_support_atoms);
            } else {
                DebugOutput.println(new StringBuilder("object to formalize ").append(gobj.toString()).append(" not a PPDTextField or a ClosedPathObject ").toString());
            }
        } // end of iteration over gos
        
        deselectAll();

        DebugOutput.println("newly_formalized_formalizable_rcos:");
        Util.printRawList(newly_formalized_grouping_objects);
        DebugOutput.println("rcos_to_formalize:");
        Util.printRawList(objects_to_formalize);
        
        // The XML is built after all swaps, then selectability is recomputed from the changed
        // accepted groups.
        String xml_string = composeXMLStringForFormalizing(newly_formalized_grouping_objects, objects_to_formalize, support_atoms_to_remove);
        setAsSelectableOnlyAcceptedObjects( m_all_group_hypotheses, m_accepted_groups);
        return xml_string;
    }
    
    /**
     * Builds the reply in three fixed sections: an introduce element per new formal object, a
     * remove element per support atom (each atom also moves from the primary set to the alternate
     * set), and an add element per formalized object's first counterpart, which becomes primary.
     * Example with a closed path over strokes 12 and 15 and counterpart 40: the introduce element
     * for 40, then remove 12, remove 15, then add 40. Each support atom must be a stroke or dot
     * and each formalized object must carry a counterpart relation.
     */
    public String composeXMLStringForFormalizing(DList newly_formalized_grouping_objects, DList objects_to_formalize, DList support_atoms_to_remove) {
        RufConcreteObject rco;
        int key_id;
        String xml_string = "<xml>";
        for (Enumeration newly_formalized_grouping_objects_iterator = newly_formalized_grouping_objects.elements(); newly_formalized_grouping_objects_iterator
                .hasMoreElements();) {
            GraphicObject newly_formalized_graphic_object = (GraphicObject) newly_formalized_grouping_objects_iterator.nextElement();
            String newly_added_object_xml_encoding = getXMLEncodingForNewlyAddedGraphicObject(newly_formalized_graphic_object);
            xml_string = xml_string.concat(newly_added_object_xml_encoding);
        }
        IPenStrokeOrDot support_ipsod;

        // remove the support atoms of these formal entities
        for (Enumeration support_stroke_iterator = support_atoms_to_remove
                .elements(); support_stroke_iterator.hasMoreElements();) {
            support_ipsod = (IPenStrokeOrDot) support_stroke_iterator
                    .nextElement();
            key_id = support_ipsod.getPenPath()
                    .getId();

            String remove_xml_string = new String(
                    "<remove_object>" + key_id + "</remove_object>\n");
            xml_string = xml_string.concat(remove_xml_string);

            removePrimaryObject( (RufConcreteObject) support_ipsod);
            m_alternate_primary_object_hs.add(support_ipsod);
        }

        // then add the formal counterparts of objects_to_formalize as primary objects
        for (Enumeration rco_iterator = objects_to_formalize.elements(); rco_iterator
                .hasMoreElements();) {
            rco = (RufConcreteObject) rco_iterator.nextElement();

            DebugOutput.println(new StringBuilder("object to formalize: ").append(rco.toString()).toString());
            OrderedSet afris = rco.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
            Enumeration afris_iterator = afris.elements();
            AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
            GraphicObject graphic_object_counterpart = (GraphicObject) afri.getRelatedToObject();
            addPrimaryObject(graphic_object_counterpart);

            key_id = graphic_object_counterpart.getId();
            String add_xml_string = new String("<add_object>" + key_id
                    + "</add_object>\n");
            xml_string = xml_string.concat(add_xml_string);
        }

        xml_string = xml_string.concat("</xml>");

        return xml_string;
    }

	public static FirstPointTimeComparator m_first_point_time_comparator = new FirstPointTimeComparator();


        /**
         * Text gets a text element whose encoding lists the ids of the rough text's support atoms;
         * any other graphic gets a graphic element carrying its type string. Both are wrapped in
         * an introduce element with the object's id. A null argument gives an empty string.
         */
        public static String getXMLEncodingForNewlyAddedGraphicObject(GraphicObject graphic_object_counterpart) {
                String xml_string = "";
		if (graphic_object_counterpart instanceof StringGraphicObject) {
			StringGraphicObject sgo = (StringGraphicObject)graphic_object_counterpart;
			OrderedSet afris = sgo.getRelationsOfType("AlternativeFormalityRelatedInterpretation");

			Enumeration afris_iterator = afris.elements();
	                // take the first AlternativeFormalityRelatedInterpretation
	        	AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
	        	RufConcreteObject rco_counterpart = (RufConcreteObject) afri.getRelatedToObject();

			// the XML encoding references the constituent IPSODs
			DList support_ipsods = rco_counterpart.getSupportAtoms();
			int[] ppdId_array = buildIdArrayForObjects(support_ipsods);
			String data_encoding_string = sgo.getXMLEncoding(ppdId_array);

	                xml_string = new String("<introduce_object>\n" + "<ppdId>"
				+ graphic_object_counterpart.getId() + "</ppdId>\n"
			    	+ "<text>\n" + data_encoding_string
				+ "</text>\n" + "</introduce_object>\n");
		}
		else if (graphic_object_counterpart instanceof GraphicObject) {
                        String graphic_object_type_string = graphic_object_counterpart.getTypeString();
			String data_encoding_string = graphic_object_counterpart.getXMLEncoding();

                        xml_string = new String("<introduce_object>\n" + "<ppdId>"
				+ graphic_object_counterpart.getId() + "</ppdId>\n"
                                + "<graphic type=\"" + graphic_object_type_string + "\">\n"
                                + data_encoding_string + "</graphic>\n"
				+ "</introduce_object>\n");
		}

		return xml_string;
	}

	/*
	 * roughenObjects
	 *
	 * will accept ints from the XML representation
	 */
	 @Override
	 public String roughenObjects(int[] ppd_id_array) {

		 // Resets the tap snapshot so the next tap starts a new selection, then roughens the
		 // objects behind the ids.
		 DList object_list = lookupObjectsForIds(ppd_id_array);

		 m_previously_selected_objects = new DList();
		
		 return roughenObjects(object_list);
	 }

	 /**
	  * Reverses formalizing. Each formal object's first informal counterpart comes back: the
	  * formal object moves from the primary set to the alternate set with a remove element, each
	  * informal support atom is re-added with an add element, and support and hypothesis roles
	  * swap back. For shapes, curves and arrowheads the non-atomic support groups rejoin the
	  * accepted groups. Objects that are not graphic, or have no counterpart, are skipped with a
	  * log line. Example: formal 40 over strokes 12 and 15 gives remove 40, add 12, add 15.
	  */
	 public String roughenObjects(DList go_list) {
		String xml_string = "<xml>";

		Enumeration go_iterator = go_list.elements();

		while (go_iterator.hasMoreElements()) {
			PPDRoot object_to_roughen = (PPDRoot) go_iterator.nextElement();	

			if (!(object_to_roughen instanceof GraphicObject)) {
				DebugOutput.println("object_to_roughen " + object_to_roughen.toString() + " is not a formal graphic object");
				continue;
			}

			GraphicObject formal_graphic_object = (GraphicObject)object_to_roughen;
	
			OrderedSet afris = formal_graphic_object.getRelationsOfType("AlternativeFormalityRelatedInterpretation");

			if ((afris == null) || (afris.size() == 0)) {
				DebugOutput.println("problem, no AlternativeFormalityRelatedInterpretation for " + formal_graphic_object.toString());
				continue;
			}
			Enumeration afris_iterator = afris.elements();
                	// take the first AlternativeFormalityRelatedInterpretation
                	AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
			RufConcreteObject informal_rco_counterpart = (RufConcreteObject) afri.getRelatedToObject();

			DList support_ipsods;

			if ( (informal_rco_counterpart instanceof ClosedPathObject) ||
				(informal_rco_counterpart instanceof ICurvilinearObject) ||
				(informal_rco_counterpart instanceof ICurvilinearConnectorTerminator) ) {
				support_ipsods = informal_rco_counterpart.getSupportAtoms();

				// add back in any further-supporting family
				HashSet roughenable_rco_support = informal_rco_counterpart.getAllSupportObjectsRecursively();

 				// keep only the non-atomic support objects
 				roughenable_rco_support = RufObject. returnNonAtomicRufObjects(roughenable_rco_support);

				if (roughenable_rco_support.size() > 0) {

					DebugOutput.println("adding back in roughenable_rco_support: ");
					Util.printRawList(roughenable_rco_support);
	
					m_accepted_groups = Util.append(m_accepted_groups, Util.hashSetToDList(roughenable_rco_support));
				}
			}

			else if ( informal_rco_counterpart instanceof TextObject ) {
				support_ipsods = informal_rco_counterpart.getSupportAtoms();
			}
			else {
				DebugOutput.println("informal object " + informal_rco_counterpart.toString() + " is not a ClosedPathObject or TextObject");
				support_ipsods = new DList();
			}

			// create XML for removing the formal graphic object
			String remove_xml_string = new String("<remove_object>" +
				formal_graphic_object.getId() + "</remove_object>\n");

			// move the formal object from the primary objects to the alternate primary objects
			removePrimaryObject(formal_graphic_object);
			m_alternate_primary_object_hs.add(formal_graphic_object);

			xml_string = xml_string.concat(remove_xml_string);

	  	// now put back in the informal constituents
		
			Enumeration support_ipsod_iterator = support_ipsods.elements();
  		while (support_ipsod_iterator.hasMoreElements()) {
				IPenStrokeOrDot support_ipsod = (IPenStrokeOrDot) support_ipsod_iterator.nextElement();
				// Re-adding an atom already present is ignored by addPrimaryObject, but its add
				// element is still written.
				addPrimaryObject((RufConcreteObject)support_ipsod);

				int key_id = support_ipsod.getPenPath().getId();

				String add_xml_string = new String("<add_object>" + key_id + "</add_object>\n");
				xml_string = xml_string.concat(add_xml_string);
			}

			// make the informal counterpart take over the formal object's support roles
			swapSupportRoles(formal_graphic_object, informal_rco_counterpart);

			// also swap the hypotheses which were used to create them
			swapRecognizerHypothesesRoles(formal_graphic_object, informal_rco_counterpart);

		}
		xml_string = xml_string.concat("</xml>");

	deselectAll();
	setAsSelectableOnlyAcceptedObjects(m_all_group_hypotheses, m_accepted_groups);

		return xml_string;
	}

	/**
	 * Moves ref_ro's place as support onto alt_ro. For each role where ref_ro supports something
	 * that implements IAlternativeSupport, that object swaps its formality relations, the role is
	 * dropped from ref_ro and a new role from alt_ro is created. Supported objects of other kinds
	 * keep ref_ro as support. With no role relations nothing happens.
	 */
	public static void swapSupportRoles(RufObject ref_ro, RufObject alt_ro) {
DebugOutput.println("swapSupportRoles ref_ro: " + ref_ro.toString() + " alt_ro: " + alt_ro.toString());
		OrderedSet rosrs = ref_ro.getRelationsOfType("RufObjectSupportRole");
if (rosrs == null) {
DebugOutput.println(" rosrs is null"); 
return;

}
		Enumeration rosr_iterator = rosrs.elements();

		while (rosr_iterator.hasMoreElements()) {
			RufObjectSupportRole rosr =(RufObjectSupportRole) rosr_iterator.nextElement();
			RufObject supported_object = rosr.getSupportedRO();
DebugOutput.println(" rosr supported_object " + supported_object.toString()); 	

			// only objects that support alternatives can be rewired
			if (supported_object instanceof IAlternativeSupport) {
	                	((IAlternativeSupport)supported_object).swapRoleSpecificFormalityRelations(ref_ro, alt_ro);
				ref_ro.removeRelation(rosr);
				new RufObjectSupportRole(alt_ro, supported_object);
			}
		}
	}

	/*
 	 * Moves the place of ref_ro in the recognizer's hypothesis lists,
 	 * primary objects and accepted groups over to alt_ro, either in the
 	 * roughening direction (informal to formal counterpart) or in the
 	 * refining direction (formal to informal counterpart).
	 */
	public void swapRecognizerHypothesesRoles(RufObject ref_ro, RufObject alt_ro) {
		
		// Roughening pairs form one chain and refining pairs another; a pair of types matching
		// neither chain changes nothing. Shape, curve, arrowhead and text swaps all drop the
		// informal object's atoms from the primary set, add the formal object, and swap it into
		// the accepted groups; the PenStroke/arc swap exchanges just the two atoms.
		if ((ref_ro instanceof ClosedPathObject) && (alt_ro instanceof ClosedGraphicObject)) {
			m_closed_path_object_hypotheses.remove(ref_ro);
			m_closed_path_object_hypotheses.add(alt_ro);
		
			HashSet ref_ro_support_atoms = Util.dListToHashSet(ref_ro.getSupportAtoms());

			m_primary_object_hs.removeAll(ref_ro_support_atoms);
			m_primary_object_hs.add(alt_ro);

			alt_ro.setSelfSelectable(true);
		
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof CurvilinearObject) && (alt_ro instanceof PolylineGraphicObject)) {
			HashSet ref_ro_support_atoms = Util.dListToHashSet(ref_ro.getSupportAtoms());

			m_primary_object_hs.removeAll(ref_ro_support_atoms);
			m_primary_object_hs.add(alt_ro);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof Arrowhead) && (alt_ro instanceof ArrowheadGraphicObject)) {
			m_arrowhead_hypotheses.remove(ref_ro);
			m_arrowhead_hypotheses.add(alt_ro);

			HashSet ref_ro_support_atoms = Util.dListToHashSet(ref_ro.getSupportAtoms());
	
			Arrowhead arrowhead = (Arrowhead)ref_ro;
                        RufConcreteObject shaft = (RufConcreteObject) arrowhead.getShaft();

			// When the arrowhead has a shaft, the arrowhead object itself is taken out of the atom
			// set before the atoms leave the primary set.
			if (shaft != null) {
				ref_ro_support_atoms.remove(arrowhead);
			}

			m_primary_object_hs.removeAll(ref_ro_support_atoms);
			m_primary_object_hs.add(alt_ro);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof PenStroke) && (alt_ro instanceof ArcGraphicObject)) {
			m_primary_object_hs.remove(ref_ro);
			m_primary_object_hs.add(alt_ro);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}
		else if ((ref_ro instanceof TextObject) && (alt_ro instanceof StringGraphicObject)) {
			m_text_object_hypotheses.remove(ref_ro);
			m_text_object_hypotheses.add(alt_ro);

			HashSet ref_ro_support_atoms = Util.dListToHashSet(ref_ro.getSupportAtoms());
	
			m_primary_object_hs.removeAll(ref_ro_support_atoms);
			m_primary_object_hs.add(alt_ro);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		// refinement direction
		if ((ref_ro instanceof ClosedGraphicObject) && (alt_ro instanceof ClosedPathObject)) {

			m_closed_path_object_hypotheses.remove(ref_ro);
			m_closed_path_object_hypotheses.add(alt_ro);
		
			HashSet alt_ro_support_atoms = Util.dListToHashSet(alt_ro.getSupportAtoms());

			m_primary_object_hs.remove(ref_ro);
			m_primary_object_hs.addAll(alt_ro_support_atoms);

			alt_ro.setSelfSelectable(true);
		
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof PolylineGraphicObject) && (alt_ro instanceof CurvilinearObject)) {
			HashSet alt_ro_support_atoms = Util.dListToHashSet(alt_ro.getSupportAtoms());

			m_primary_object_hs.remove(ref_ro);
			m_primary_object_hs.addAll(alt_ro_support_atoms);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof ArrowheadGraphicObject) && (alt_ro instanceof Arrowhead)) {
			m_arrowhead_hypotheses.remove(ref_ro);
			m_arrowhead_hypotheses.add(alt_ro);
	
			HashSet alt_ro_support_atoms = Util.dListToHashSet(alt_ro.getSupportAtoms());
	
			Arrowhead arrowhead = (Arrowhead)alt_ro;
                        RufConcreteObject shaft = (RufConcreteObject) arrowhead.getShaft();
	
			if (shaft != null) {
				alt_ro_support_atoms.remove(arrowhead);
			}
	
			m_primary_object_hs.remove(ref_ro);
			m_primary_object_hs.addAll(alt_ro_support_atoms);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof ArcGraphicObject) && (alt_ro instanceof PenStroke)) {
			m_primary_object_hs.remove(ref_ro);
			m_primary_object_hs.add(alt_ro);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof StringGraphicObject) && (alt_ro instanceof TextObject)) {
			// The string graphic object in the text list is replaced by the text object again.
			m_text_object_hypotheses.remove(ref_ro);
			m_text_object_hypotheses.add(alt_ro);

			// take out the raw object, add in the supports of the refined one
			HashSet alt_ro_support_atoms = Util.dListToHashSet(alt_ro.getSupportAtoms());

			m_primary_object_hs.remove(ref_ro);
			m_primary_object_hs.addAll(alt_ro_support_atoms);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);

		}
	}

/*
 * Ejects the given groups: drops the roles their supports play in them,
 * removes them from the selectables of their supports and of the alternate
 * primary objects, and removes them as obsolete groups.
 */
	public void ejectGroups(DList ejected_ros) {

		// Collects every object below the ejected groups, then drops their roles and selectable
		// entries pointing at those groups, cleans the alternate atoms' selectables the same way,
		// and finally removes the groups from every hypothesis list.
		DList support_ros = Util.hashSetToDList( RufObject.collectROsDirectSupportObjectsRecursively(ejected_ros));

		// get rid of relations pointing to these objects - get rid of roles
		RufObject.removeAllObjectsRelationsToTargetObjects(support_ros, "Role", ejected_ros);

		// get rid of references to these among the selectables of their supports
		RufObject.removeObsoleteSelectablesFromObjectsSelectablesLists(support_ros, ejected_ros);

		// and then from the alternate primary objects
		RufObject.removeObsoleteSelectablesFromObjectsSelectablesLists(Util.hashSetToDList(m_alternate_primary_object_hs), ejected_ros);

		removeObsoleteGroups(ejected_ros);

DebugOutput.println("ejected_ros: ");
Util.printRawList(ejected_ros);
	}


     /**
      * Recognizes only text objects whose score is below -100, such as those reset to -1000 after
      * gaining strokes. Every element must be a TextObject.
      */
     public static void performHandwritingRecognitionOnCOsPenStrokeTextObjects(DList toortf_list) {
                Enumeration iterator = toortf_list.elements();
                while (iterator.hasMoreElements()) {
                        TextObject to = (TextObject)iterator.nextElement();
                        if (to.getLooksLikeTextScore() < -100) {
DebugOutput.println("calling hw recognition on " + to.toString());
                                performHandwritingRecognitionOnPenStrokeTextObject(to);
                        }
                }
        }


/**
 * Runs handwriting recognition once per text object. A score of 0 or more means it was already
 * done; a group holding anything other than strokes and dots is skipped. The confidence maps to
 * 0.01, 0.5 or 0.9, with any unknown word taken as 0.5, and each character adds 0.001. Example:
 * "hello" with Strong gives 0.905; "ab" with Intermediate gives 0.502. The result is at least
 * 0.01, so the object is not recognized again until its score is reset.
 */
public static void performHandwritingRecognitionOnPenStrokeTextObject(TextObject to) {

        if (to.getLooksLikeTextScore() >= 0) {
                DebugOutput.println(to.toString() + " has already had Handwriting Recognition done");
                return;
        }

        DList ipsod_support = to.getSupportAtoms();
        if (!areAllRCOsIPSODs(ipsod_support)) {
                return;
        }
        // assemble the PenPath list
        DList penpath_list = assemblePenPathListForTextGroupIPSODs(ipsod_support);
        if (penpath_list == null) {
                DebugOutput.println("assemblePenPathListForTextGroupIPSODs returned null");
                return;
        }

	String text_result = ms_ms_hw_reco.getRecognitionResult(penpath_list);
	String confidence_string = ms_ms_hw_reco.getLastResultConfidence();

        DebugOutput.println("recognition result for " + penpath_list.size() +
                          	" strokes: \"" + text_result + "\" confidence: " + confidence_string);

	// hw confidence can be Poor, Intermediate, or Strong

	double confidence;
	if (confidence_string.equals("Poor")) {
        	confidence = .01;
	}
	else if (confidence_string.equals("Strong")) {
		confidence = .9;
	}
	else if (confidence_string.equals("Intermediate")) {
		confidence = .5;
	}
	else {
                DebugOutput.println("hw confidence string " + confidence_string + " not recognized");
        	confidence = .5;
	}
        to.setAttributedText(text_result);

        // include extra for length
        double looks_like_text_score = confidence + (.001 * text_result.length());
        to.setLooksLikeTextScore(looks_like_text_score);
}


	/**
	 * Converts the set to a list and runs the list version.
	 */
	public static DList assemblePenPathListForTextGroupIPSODs(HashSet ipsod_hs) {

		DList ipsod_list = Util.hashSetToDList(ipsod_hs);

		return assemblePenPathListForTextGroupIPSODs(ipsod_list);
	}


        /**
         * Sorts the given list in place by the time of each path's first point, then appends runs
         * of paths where one path's last point equals the next path's first point exactly.
         * Example: P1 ending at (5,5), P2 starting at (5,5) and P3 starting at (9,9) give [P1+P2,
         * P3].
         */
        public static DList assemblePenPathListForTextGroupIPSODs(DList ipsod_list) {

                DList penpath_list = new DList();
                DList successive_penpath_list = new DList();

		 Sorting.sort(ipsod_list, m_first_point_time_comparator);

        	Enumeration iterator = ipsod_list.elements();

		if (iterator == null) {
			return null;
		}

		// glue together temporally consecutive PenPaths whose ends meet
		IPenStrokeOrDot ipsod = (IPenStrokeOrDot) iterator.nextElement();
                PenPath this_penpath = ipsod.getPenPath();

        	successive_penpath_list.add(this_penpath);
		while (iterator.hasMoreElements()) {
			PenPath last_penpath = this_penpath;

                        ipsod = (IPenStrokeOrDot) iterator.nextElement();
                        this_penpath = ipsod.getPenPath();

 if ((last_penpath.getHeadPoint().getXf() == this_penpath.getTailPoint().getXf()) &&
  ( last_penpath.getHeadPoint().getYf() == this_penpath.getTailPoint().getYf())) {
                                successive_penpath_list.add(this_penpath);
                                continue;
                        }
                        else { // assemble them
				if (successive_penpath_list.size() == 1) {
					penpath_list.add(successive_penpath_list.at(0));
				}
				else {
					PenPath appended_penpath = PenPath.appendPenPaths(successive_penpath_list);
                                	penpath_list.add(appended_penpath);
				}
                                successive_penpath_list = new DList();
                                successive_penpath_list.add(this_penpath);

                        }

		}
		if (successive_penpath_list.size() == 1) { 
			penpath_list.add(successive_penpath_list.at(0));
		}
                else if (successive_penpath_list.size() > 1) {
                        PenPath appended_penpath = PenPath.appendPenPaths(successive_penpath_list);
                        penpath_list.add(appended_penpath);
                }

                return penpath_list;
        }

        /**
         * Same sort-and-glue as the stroke version, for bare pen paths.
         */
        public static DList reGluePenPaths(DList pp_list) {

                DList penpath_list = new DList();
                DList successive_penpath_list = new DList();

                 Sorting.sort(pp_list, m_first_point_time_comparator);

                Enumeration iterator = pp_list.elements();

                if (iterator == null) {
                        return null;
                }

                // glue together temporally consecutive PenPaths whose ends meet
                PenPath this_penpath = (PenPath) iterator.nextElement();

                successive_penpath_list.add(this_penpath);
                while (iterator.hasMoreElements()) {
                        PenPath last_penpath = this_penpath;

                        this_penpath = (PenPath) iterator.nextElement();

 if ((last_penpath.getHeadPoint().getXf() == this_penpath.getTailPoint().getXf()) &&
  ( last_penpath.getHeadPoint().getYf() == this_penpath.getTailPoint().getYf())) {
                                successive_penpath_list.add(this_penpath);
                                continue;
                        }
                        else { // assemble them
                                if (successive_penpath_list.size() == 1) {
                                        penpath_list.add(successive_penpath_list.at(0));
                                }
                                else {
                                        PenPath appended_penpath = PenPath.appendPenPaths(successive_penpath_list);
                                        penpath_list.add(appended_penpath);
                                }
                                successive_penpath_list = new DList();
                                successive_penpath_list.add(this_penpath);

                        }

                }
                if (successive_penpath_list.size() == 1) {
                        penpath_list.add(successive_penpath_list.at(0));
                }
                else if (successive_penpath_list.size() > 1) {
                        PenPath appended_penpath = PenPath.appendPenPaths(successive_penpath_list);
                        penpath_list.add(appended_penpath);
                }

                return penpath_list;
        }


        /**
         * An empty list counts as all strokes and dots.
         */
        public static boolean areAllRCOsIPSODs(DList rco_list) {
                Enumeration iterator = rco_list.elements();
                while (iterator.hasMoreElements()) {
                        if (!(iterator.nextElement() instanceof IPenStrokeOrDot)) {
                        	return false;
			}
                }
                return true;
        }

    /**
     * The groups and their support from the last hierarchical search, kept for inspection.
     */
    public HashSet m_groups_and_support_hs;
    /**
     * Orders by the time of each path's tail point, the first point drawn; accepts strokes, dots
     * or bare pen paths. Equal times compare false.
     */
    public static class FirstPointTimeComparator implements BinaryPredicate {
    	 public boolean execute(Object o1, Object o2) {
            PenPath penpath1;
            PenPath penpath2;
            IPenStrokeOrDot ipsod1;
    		IPenStrokeOrDot ipsod2;
    		if (o1 instanceof IPenStrokeOrDot) {
              ipsod1 = (IPenStrokeOrDot) o1;
              penpath1 = ipsod1.getPenPath();
              
            } else {
              penpath1 = (PenPath) o1;
            }  
            if (o2 instanceof IPenStrokeOrDot) {
               ipsod2 = (IPenStrokeOrDot) o2;
               penpath2 = ipsod2.getPenPath();
              
            } else {
              penpath2 = (PenPath) o2;
            }
             
            PenPoint penpath1_tail = (PenPoint) penpath1.getTailPoint();
            PenPoint penpath2_tail = (PenPoint) penpath2.getTailPoint();        
            boolean result = penpath1_tail.getTime() < penpath2_tail.getTime();
            return result;
    	}
    }
    
    

    /*
     * Finds the accepted hypotheses given the current m_text_object_hypotheses,
     * m_closed_path_object_hypotheses, and m_primary_object_hs (these are the atoms).
     */
    public DList searchForAcceptedFlatHypotheses() {
        // Flat acceptance over text objects and closed paths with their atoms as columns. Scores
        // come from getROScore and are clamped at 0; with one or no group the list is returned
        // without search. Each support atom must be a stroke or dot in the primary set, since its
        // index locates its column.
        double score = 0.0;    
      
        DList all_group_hypotheses = Util.append(m_text_object_hypotheses,
                                                m_closed_path_object_hypotheses);
    
        int num_primary_objects = m_primary_object_hs.size();
        int num_group_objects = all_group_hypotheses.size();
    
        if (num_group_objects <= 1) {
            return all_group_hypotheses; 
        }
    
        Sorting.sort(all_group_hypotheses, m_ruf_object_score_comparator);
        
        //print the sorted list/scores to the output

        DebugOutput.println("RufObject scoresF:");
        for (int i = 0; i < all_group_hypotheses.size(); i++) {
            DebugOutput.print(getROScore((RufObject) all_group_hypotheses.at(i)) + " ");
        }
        DebugOutput.println("");
        // Numbers the atoms so each gets a column; the groups are numbered next for their rows.
        RufObject.gindexTokens(m_primary_object_hs);
        RufObject[] gindexed_group_object_array =
                       RufObject.gindexTokens(all_group_hypotheses);
        
        boolean [][] support_relation_matrix =
                        new boolean[num_group_objects][num_primary_objects];
        double [ ] go_score_array =
                        new double[num_group_objects];
    
        for (int go_index = 0; go_index < num_group_objects; go_index++) {
            RufObject ro = gindexed_group_object_array[go_index];
            Enumeration support_iterator = ro.getSupportAtoms().elements();
            while (support_iterator.hasMoreElements()) {
                IPenStrokeOrDot ipsod = (IPenStrokeOrDot) support_iterator.nextElement();
                int po_index = ((RufObject) ipsod).getGindex();
                support_relation_matrix [go_index][po_index] = true;
            }
            score = getROScore(ro);
            go_score_array[go_index] = Fmath.max(score, 0.0);
        }
    
        boolean [] accepted_go_array =
                        searchForOptimalFlatGroupsWithDisjointSupport(support_relation_matrix,
                                                              go_score_array);
    
        DList accepted_grouping_objects = new DList();
        for (int go_index = 0; go_index < num_group_objects; go_index++) {
             if (accepted_go_array[go_index]) {
                 RufObject accepted_ro = gindexed_group_object_array[go_index];
                 accepted_grouping_objects.add(accepted_ro);
            }
        }
    
        return accepted_grouping_objects;
    }
    
    /**
     * Shared by both searches and reset at the start of each, so it reports the last search only.
     */
    public static int m_leaf_node_evaluation_count = 0;
    /**
     * The matrix and scores from the last hierarchical search, kept for the two printing helpers
     * below.
     */
    public boolean [][] m_support_relation_matrix;
    public double [] m_go_score_array;

    public static void setLeafNodeEvaluationCount(int val) {
    	m_leaf_node_evaluation_count = val;
    }
    
    //main search method
    public static boolean[] searchForOptimalFlatGroupsWithDisjointSupport(
        boolean [][] support_relation_matrix,
        double [] go_score_array) {
    
    // Depth-first branch and bound choosing groups with disjoint support to maximize total score.
    // Levels follow row order; state 1 means untried, 2 tried true, 3 done. veto_count counts
    // accepted earlier rows sharing a column. The bound is the running total plus every unvetoed
    // remaining score; a branch below the best is cut. Example: G0 {a,b} 0.9, G1 {b} 0.6, G2 {c}
    // 0.5: G0 true vetoes G1, the leaf scores 1.4; with G0 false the bound 1.1 is cut. Result {G0,
    // G2}. Callers pass at least two rows.
    double cum_score_to_level = 0;
    double this_score = 0;
    double best_you_could_do = 0;
    double best_score = -1001;
    double g_cum_score_for_not_using_groups = 0;
    
    m_leaf_node_evaluation_count = 0;
    
    ArrayUtils.print1dArray(go_score_array);
    
    int num_gos = support_relation_matrix.length;
    int num_gos_m1 = num_gos - 1;
    int num_sos = support_relation_matrix[0].length;
    
    int [ ] veto_count = new int[num_gos]; // zeroes by default
    int [ ] bb_level_state = new int[num_gos];
    boolean [ ] this_assignment_array = new boolean[num_gos];
    boolean [ ] best_assignment_array = new boolean[num_gos];
    int current_branch_i = 0;
    
    bb_level_state [0] = 1; 
    ArrayUtils.setArrayValues(bb_level_state, 1, 0, num_gos_m1);
    
    //in this loop "AND" is "one of its supporting atoms is veto already, so it won't be
    // an accepted grouping element" and is implemented with counters
    while (!(current_branch_i == 0 && bb_level_state[0] == 3)) {
        // At the last row the choice is forced: take it if nothing vetoes it.
        if (current_branch_i == num_gos_m1) {
            // have the complete assignment
            if (veto_count[current_branch_i] == 0) {
                this_score = cum_score_to_level + go_score_array[current_branch_i];
                this_assignment_array[current_branch_i] = true;
            } else {
                    this_score = cum_score_to_level;
                this_assignment_array[current_branch_i] = false;
            }           
            m_leaf_node_evaluation_count++;
            int i = m_leaf_node_evaluation_count%1000;
            
            // Strictly better only, so among equal totals the first one found is kept.
            if (this_score > best_score) {
                // a new best assignment, it must be copied
                best_assignment_array =
                    ArrayUtils.copy1dArray(this_assignment_array, best_assignment_array);
                best_score = this_score;
            }
            current_branch_i--;
        } else {
            // not at lowest level
            if (bb_level_state [current_branch_i] == 1) {
                // expand this level, checking the bound first
                best_you_could_do = cum_score_to_level;
                for (int i = current_branch_i; i < num_gos; i++) {
                    if (veto_count[i] == 0) {
                        best_you_could_do += go_score_array[i];
                    }
                }
                // Equality is not pruned, so branches that can only tie are still explored.
                if (best_you_could_do < best_score) {
                    // pruning this branch
                    current_branch_i--;
                } else {
                    if (veto_count[current_branch_i] == 0) {
                        // has not been vetoed, try assigning it true
                        cum_score_to_level += go_score_array[current_branch_i];
                        this_assignment_array[current_branch_i] = true;
                        
                        //
                        //   here the veto_count of all gos not yet decided below
                        //   the go that we are assigning true should be incremented
                        //
                        
                        for (int po_index = 0; po_index < num_sos; po_index++) {
                            // Accepting this row vetoes every later row sharing any of its
                            // columns; undoing it below walks the same rows in reverse.
                            if (support_relation_matrix[current_branch_i][po_index]) {
                                // update the veto count for all later nodes impacted
                                for (int go_index = current_branch_i+1; go_index < num_gos; go_index++) {
                                    if (support_relation_matrix[go_index][po_index]) {
                                        veto_count[go_index]++;
                                    }
                                } // go_index
                            }
                        } // the po_index
                        
                        bb_level_state[current_branch_i] = 2;
                        bb_level_state[current_branch_i+1] = 1;
                        current_branch_i++;
                        
                        
                    } else {
                        // has been vetoed, must make this false (and has no impact on tree)
                        this_assignment_array[current_branch_i] = false;
                        bb_level_state[current_branch_i] = 3;
                        bb_level_state[current_branch_i+1] = 1;
                        current_branch_i++;
                    }
                }
            } else {
                if (bb_level_state[current_branch_i] == 2) {
                    // this level has been visited once, make the value at this level false,
                    // undo the updating of veto counts
                    cum_score_to_level -= go_score_array[current_branch_i];
                    this_assignment_array [current_branch_i] = false;
                    
                    //   iterate over the supporting elements of this group
                    //   and revert the appropriate veto_counts
                    
                    for (int po_index = 0; po_index < num_sos; po_index++) {
                        if (support_relation_matrix[current_branch_i][po_index]) {
                            // update the impacted veto counts
                            for (int go_index = current_branch_i + 1; go_index < num_gos; go_index++) {
                                if (support_relation_matrix[go_index][po_index]) {
                                    veto_count[go_index]--;
                                }
                            } // go_index
                        }
                    } // po_index
                    
                    bb_level_state[current_branch_i+1] = 1;
                    bb_level_state[current_branch_i] = 3;
                    current_branch_i++;
                    
                } else {
                    if (bb_level_state[current_branch_i] == 3) {
                        // both values at this level have been visited, back up
                        current_branch_i--;
                    }
                }
            }
        } 
    }
    
    DebugOutput.println("leaf nodes evaluated: " + m_leaf_node_evaluation_count + " best_score: " + best_score);
    
    return best_assignment_array;
    }
    
    //main search method
    public DList searchForAcceptedHierarchicalHypotheses (DList group_hypotheses)  {
        // Chooses the accepted groups from the proposals. Proposals fully supported by primary
        // atoms are kept, their non-atomic support groups join them as rows, and the columns are
        // atoms followed by support groups. Transferred scores are assigned, rows sorted by them,
        // the search run, then two conflict passes. With one proposal or none, or fewer than two
        // rows, the proposals are returned as given.
        double score = 0.0;
        
        // Clears stale indices left on text objects from earlier numbering.
        RufObject.clearGIndices(m_text_object_hypotheses);
        
        if (group_hypotheses.size() <= 1) {
            return (DList) group_hypotheses.clone();
        }
        
        DebugOutput.println("\n**** searchForAcceptedHierarchicalHypotheses() ****");
        
        Util.printRawList(group_hypotheses);
        
        //
        // find what is fully supported by atoms
        //
        HashSet supportable_group_hypotheses =
                    RufObject.returnObjectsFullySupportedByAtoms(
                                           Util.dListToHashSet(group_hypotheses),
                                           m_primary_object_hs);
        
        HashSet support_atoms_hs = RufObject.collectROsSupportAtoms(supportable_group_hypotheses);
        // the support atoms themselves are removed from the group set
        supportable_group_hypotheses =
                  Util.setDifference(supportable_group_hypotheses, support_atoms_hs);
                 
        //now collect up their support objects
      
        HashSet direct_support_hs = RufObject.collectROsDirectSupportObjectsRecursively(supportable_group_hypotheses);
        HashSet groups_and_support_hs = Util.setUnion(supportable_group_hypotheses,
                                                      direct_support_hs);
        groups_and_support_hs = RufObject.returnNonAtomicRufObjects(groups_and_support_hs);
        
        
        DebugOutput.println("direct_support_hs");
       
        Util.printRawList(direct_support_hs);
        
        HashSet support_groups_only_hs =
               RufObject.returnNonAtomicRufObjects(direct_support_hs);
       
        // keep only the support groups that are fully supported by atoms
        support_groups_only_hs = RufObject.returnObjectsFullySupportedByAtoms(support_groups_only_hs,m_primary_object_hs);
        
        DebugOutput.println("support_groups_only_hs");
        
        Util.printRawList(support_groups_only_hs);
        
        
        m_groups_and_support_hs = groups_and_support_hs;
        assignGroupScoresUpwardRecursively(groups_and_support_hs);
        
        DebugOutput.println("groups_and_support_hs");
        Util.printRawList(groups_and_support_hs);
        
        DList all_group_hypotheses_dl = Util.setUnionReturnDList(supportable_group_hypotheses,
                                                              support_groups_only_hs);     
        
        DebugOutput.println("all_group_hypotheses");
        Util.printRawList(all_group_hypotheses_dl);
        
        
        // Rows go in descending transferred score, which lets the bound prune early.
        Sorting.sort(all_group_hypotheses_dl, m_ruf_object_tscore_comparator);
        
        DList support_groups_only_dlist = Util.hashSetToDList(support_groups_only_hs);
        Sorting.sort(support_groups_only_dlist, m_ruf_object_tscore_comparator);
        
        DList support_column_dlist =
                         Util.append(Util.hashSetToDList(support_atoms_hs),
                                     support_groups_only_dlist);
       
        if (all_group_hypotheses_dl.size() <= 1) {
            return (DList) group_hypotheses.clone();
        }
        
        
        DebugOutput.println("RufObject scoresH:");
        for (int i = 0; i < all_group_hypotheses_dl.size(); i++) {
        	RufObject tro = (RufObject) all_group_hypotheses_dl.at(i);
        	IScore is = (IScore) tro;
        	
            DebugOutput.print("  //"+i+"  "+tro.toString()+" : " + Util.truncateDoubleString(is.getTScore(),3));
        }
        DebugOutput.println("\n so indices: ");
        for (int i = 0; i < support_column_dlist.size(); i++) {
        	RufObject ro = (RufObject) support_column_dlist.at(i);
         	DebugOutput.print(" //"+i+"  " + ro.toString());
        }
        
        RufObject[] gindexed_group_hypothesis_array =
                   RufObject.gindexTokens(all_group_hypotheses_dl);
        // RufObjects now have global grouping object index
        RufObject[] gindexed_support_column_array =
                     RufObject.gindex2Tokens(support_column_dlist);
    
        // maps the group index of a group that is also a support object to its support column index
        Hashtable group_is_support_hashtable = new Hashtable();
        Enumeration iterator = support_groups_only_dlist.elements();
        while (iterator.hasMoreElements()) {
            RufObject ro = (RufObject) iterator.nextElement();
            group_is_support_hashtable.put(ro.getGindex(), ro.getGindex2());
        }
        
        int num_group_objects = all_group_hypotheses_dl.size();
        int num_support_objects = support_column_dlist.size();
        
        boolean [][] support_relation_matrix =
                      new boolean[num_group_objects][num_support_objects];
        double [] go_score_array = new double[num_group_objects];
    
        for (int go_index = 0; go_index < num_group_objects; go_index++) {
            RufObject group_ro = gindexed_group_hypothesis_array[go_index];
            // Rows mark their direct support only, atoms or groups, so each column stands for one
            // object one level down.
            Enumeration support_iterator =
                         group_ro.getDirectSupportObjects(true).elements();
            while (support_iterator.hasMoreElements()) {
                RufObject support_ro = (RufObject) support_iterator.nextElement();
                int po_index = support_ro.getGindex2();
                if ((go_index >= support_relation_matrix.length) ||
                    (po_index >= support_relation_matrix[0].length)) {
                    DebugOutput.println("problem with group_ro " +
                                       group_ro.toString() + " support_ro: " +
                                       support_ro.toString() + " go_index: " + go_index +
                                       " po_index: " + po_index + " support_relation_matrix dim :[" + support_relation_matrix.length +" "+ support_relation_matrix[0].length +"]");
                   
                }
                support_relation_matrix[go_index][po_index] = true;
            }
            score = ((IScore) group_ro).getTScore() ;
            // Negative transferred scores are clamped to 0 so they cannot lower a total.
            go_score_array[go_index] = Fmath.max(score, 0.0);
           
        }
        
        m_support_relation_matrix = support_relation_matrix;
        m_go_score_array = go_score_array;
    
        // ============ searching ==============
        boolean [] accepted_go_array =
            searchForOptimalHierarchicalGroupsWithDisjointSupport(
                                           support_relation_matrix,
                                           go_score_array,
                                           group_is_support_hashtable,
                                           gindexed_group_hypothesis_array,
                                           gindexed_support_column_array);
        DebugOutput.println("accepted_go_array: ");
        ArrayUtils.print1dArray(accepted_go_array);
    
        DList accepted_grouping_objects1 = new DList();
        for (int go_index = 0; go_index < num_group_objects; go_index++) {
            if (accepted_go_array[go_index]) {
                RufObject accepted_ro = gindexed_group_hypothesis_array[go_index];
                accepted_grouping_objects1.add(accepted_ro);
            }
        }
       
        DList accepted_grouping_objects2 = secondStageNonoverlappingSupportResolution(accepted_grouping_objects1);
        
        DList accepted_grouping_objects3 = thirdStageNonoverlappingSupportResolution(accepted_grouping_objects2);
        
        return accepted_grouping_objects3;
    }
    
    /**
     * Milliseconds the hierarchical search may run before it returns its best answer so far: 20
     * seconds.
     */
    public static long m_time_limit_for_search = 20000L;

    //main search method, where groups may also act as support of other groups
    public static boolean[] searchForOptimalHierarchicalGroupsWithDisjointSupport(
        boolean [][] support_relation_matrix,
        double [] go_score_array,
        Hashtable group_is_support_hashtable,
        RufObject[] gindexed_group_hypothesis_array,
        RufObject[] gindexed_support_column_array) {
    
    // Same branch and bound as the flat search, except vetoes can pass upward. When a row is
    // accepted, each column it uses vetoes the later rows using it; a vetoed row that is also a
    // column pushes that column, vetoing what it supports in turn. An atom used by an accepted
    // text object vetoes only later text objects, and one used by any other group vetoes only
    // later non-text rows; group columns veto only non-text rows. So text and shapes over the same
    // strokes can both be accepted here, and the third stage settles that.
    double cum_score_to_level = 0;
    double this_score = 0;
    double best_you_could_do = 0;
    double best_score = -1002;
    double g_cum_score_for_not_using_groups = 0;
    
    m_leaf_node_evaluation_count = 0;
    
    Stack consumed_support_index_stack = new Stack();
    
    DebugOutput.println("\n go_score_array:");
    ArrayUtils.print1dArray(go_score_array);
    
    int num_gos = support_relation_matrix.length;
    int num_gos_m1 = num_gos - 1;
    int num_sos = support_relation_matrix[0].length;
    
    int [ ] veto_count = new int[num_gos]; // zeroes by default
    int [ ] bb_level_state = new int[num_gos];
    boolean [ ] this_assignment_array = new boolean[num_gos];
    boolean [ ] best_assignment_array = new boolean[num_gos];
    long search_start_time = System.currentTimeMillis();
    int current_branch_i = 0;
    
    bb_level_state [0] = 1; 
    ArrayUtils.setArrayValues(bb_level_state, 1, 0, num_gos_m1);
    
    while (true) {
        long current_time = System.currentTimeMillis();
        // Checked on every step, so an oversized search stops soon after 20 seconds.
        if (current_time - search_start_time > m_time_limit_for_search) {
            // give up and return the best assignment found so far
            DebugOutput.println("!!!! Search time limit exceeded, the recognition result returned may not be optimal !!!!");
            return best_assignment_array;
        }
        if (current_branch_i == 0 && bb_level_state[0] == 3) {
            DebugOutput.println("leaf nodes evaluated: " + m_leaf_node_evaluation_count + " best_score: " + best_score);
            return best_assignment_array;
        }
        if (current_branch_i == num_gos_m1) {
            // have the complete assignment
            if (veto_count[current_branch_i] == 0) {
                this_score = cum_score_to_level + go_score_array[current_branch_i];
                this_assignment_array[current_branch_i] = true;
            } else {
                this_score = cum_score_to_level;
                this_assignment_array[current_branch_i] = false;
            }
            m_leaf_node_evaluation_count++;
            if (m_leaf_node_evaluation_count%1000 == 0) {
                DebugOutput.print(".");
            }
            
            if (this_score > best_score) {
                // a new best assignment, it must be copied
                best_assignment_array =
                    ArrayUtils.copy1dArray(this_assignment_array, best_assignment_array);
                best_score = this_score;
            }
            current_branch_i--;
        } else {
            // not at lowest level
            if (bb_level_state [current_branch_i] == 1) {
                // expand this level, checking the bound first
                best_you_could_do = cum_score_to_level;
                for (int i = current_branch_i; i < num_gos; i++) {
                    if (veto_count[i] == 0) {
                        best_you_could_do += go_score_array[i];
                    }
                }
                if (best_you_could_do < best_score) {
                    // pruning this branch
                    current_branch_i--;
                } else {
                    if (veto_count[current_branch_i] == 0) {
                        // has not been vetoed, try assigning it true
                        cum_score_to_level += go_score_array[current_branch_i];
                        this_assignment_array[current_branch_i] = true;
                        
                        for (int so_index = 0; so_index < num_sos; so_index++) {
                            if (support_relation_matrix[current_branch_i][so_index]) {
                                consumed_support_index_stack.push(so_index);
                            }
                        }
                        
                        // veto the later groups sharing a consumed support; a vetoed group that is
                        // itself a support object passes the veto on to the groups it supports
                        while (!consumed_support_index_stack.empty()) {
                            int consumed_so_index = (Integer) consumed_support_index_stack.pop();
                            boolean b_support_is_ipsod;
                            boolean b_already_supporting_to;
                            if (gindexed_support_column_array[consumed_so_index] instanceof IPenStrokeOrDot) {
                                b_support_is_ipsod = true;
                                if (gindexed_group_hypothesis_array[current_branch_i] instanceof TextObject) {
                                    b_already_supporting_to = true;
                                } else {
                                    b_already_supporting_to = false;
                                }
                            } else {
                                b_already_supporting_to = false;
                                b_support_is_ipsod = false;
                            }
                            for (int go_index = current_branch_i+1; go_index < num_gos; go_index++) {
                                if (support_relation_matrix[go_index][consumed_so_index]
                                        && (!b_support_is_ipsod
                                            || !b_already_supporting_to
                                            || gindexed_group_hypothesis_array[go_index] instanceof TextObject)
                                        && (b_already_supporting_to
                                            || !(gindexed_group_hypothesis_array[go_index] instanceof TextObject))) {
                                    veto_count[go_index]++;
                                    Integer group_is_also_support_index_integer =
                                        (Integer) group_is_support_hashtable.get(go_index);
                                    if (group_is_also_support_index_integer != null) {
                                        int group_is_also_support_index = group_is_also_support_index_integer;
                                        consumed_support_index_stack.push(group_is_also_support_index);
                                    }
                                }
                            } // go_index
                        }
                        
                        bb_level_state[current_branch_i] = 2;
                        bb_level_state[current_branch_i+1] = 1;
                        current_branch_i++;
                        
                    } else {
                        // has been vetoed, must make this false (and has no impact on tree)
                        this_assignment_array[current_branch_i] = false;
                        bb_level_state[current_branch_i] = 3;
                        bb_level_state[current_branch_i+1] = 1;
                        current_branch_i++;
                    }
                }
            } else {
                if (bb_level_state[current_branch_i] == 2) {
                    // this level has been visited once, make the value at this level false,
                    // undo the updating of veto counts
                    cum_score_to_level -= go_score_array[current_branch_i];
                    this_assignment_array [current_branch_i] = false;
                    
                    // The undo follows the same rules and tables as the veto, so exactly the
                    // counts raised are lowered.
                    for (int so_index = 0; so_index < num_sos; so_index++) {
                        if (support_relation_matrix[current_branch_i][so_index]) {
                            consumed_support_index_stack.push(so_index);
                        }
                    }
                    
                    while (!consumed_support_index_stack.empty()) {
                        int consumed_so_index = (Integer) consumed_support_index_stack.pop();
                        boolean b_support_is_ipsod;
                        boolean b_already_supporting_to;
                        if (gindexed_support_column_array[consumed_so_index] instanceof IPenStrokeOrDot) {
                            b_support_is_ipsod = true;
                            if (gindexed_group_hypothesis_array[current_branch_i] instanceof TextObject) {
                                b_already_supporting_to = true;
                            } else {
                                b_already_supporting_to = false;
                            }
                        } else {
                            b_support_is_ipsod = false;
                            b_already_supporting_to = false;
                        }
                        for (int go_index = current_branch_i + 1; go_index < num_gos; go_index++) {
                            if (support_relation_matrix[go_index][consumed_so_index]
                                    && (!b_support_is_ipsod
                                        || !b_already_supporting_to
                                        || gindexed_group_hypothesis_array[go_index] instanceof TextObject)
                                    && (b_already_supporting_to
                                        || !(gindexed_group_hypothesis_array[go_index] instanceof TextObject))) {
                                veto_count[go_index]--;
                                Integer group_is_also_support_index_integer =
                                    (Integer) group_is_support_hashtable.get(go_index);
                                if (group_is_also_support_index_integer != null) {
                                    int group_is_also_support_index = group_is_also_support_index_integer;
                                    consumed_support_index_stack.push(group_is_also_support_index);
                                }
                            }
                        } // go_index
                    }
                    
                    bb_level_state[current_branch_i+1] = 1;
                    bb_level_state[current_branch_i] = 3;
                    current_branch_i++;
                    
                } else {
                    if (bb_level_state[current_branch_i] == 3) {
                        // both values at this level have been visited, back up
                        current_branch_i--;
                    }
                }
            }
        }
    }
    }
    
    /**
     * Sort helpers ordering descending by getROScore or by transferred score.
     */
    public static RufObjectScoreComparator m_ruf_object_score_comparator = new RufObjectScoreComparator();
    public static RufObjectTScoreComparator m_ruf_object_tscore_comparator = new RufObjectTScoreComparator();

  /**
   * Resets every transferred score upward from the given groups, then pushes the limits up again
   * from each. Every element must be an IScore.
   */
  public void assignGroupScoresUpwardRecursively(HashSet support_groups_hs)
  {
    resetTScoresUpwardRecursively(support_groups_hs);
    for (Iterator ro_iterator = support_groups_hs.iterator();
         ro_iterator.hasNext(); ) {
      Object object = ro_iterator.next();
      if (object instanceof IScore) {
      } else {
        DebugOutput.println("object "+object.toString()
                                  +" is not an instance of IScore ");
      }
      IScore iscore_ro = (IScore) object;
      assignGroupScoresUpwardRecursively((RufObject) iscore_ro);
    }
  }

  /**
   * Lowers each object ro supports to below ro's transferred score, never under 0, and recurses
   * upward. Example: a text object at 0.9 supporting a node scored 0.95 gives the node 0.899;
   * because the node's own transferred score also enters the minimum, a node resting on supports
   * at 0.9 and 0.5 ends at 0.499.
   */
  public static void assignGroupScoresUpwardRecursively(RufObject ro)
  {
    OrderedSet rosrs =
      ro.getRelationsOfType("RufObjectSupportRole");
    if (rosrs == null) {
      return;
    }
    for (Enumeration rosr_iterator = rosrs.elements();
         rosr_iterator.hasMoreElements(); ) {
      RufObjectSupportRole rosr =
        (RufObjectSupportRole) rosr_iterator.nextElement();
      RufObject supported_ro = rosr.getSupportedRO();
      IScore iscore_supported_ro = (IScore) supported_ro;
      // a supported object never scores above what supports it
      double tscore =
        Fmath.min(iscore_supported_ro.getScore(),
                  Fmath.min(iscore_supported_ro.getTScore(),
                            (((IScore) ro).getTScore()-0.001)));
      tscore = Fmath.max(tscore,0.0);
      iscore_supported_ro.setTScore(tscore);
      assignGroupScoresUpwardRecursively(supported_ro);
    }
  }

  /**
   * Sets each object's transferred score back to its score, first discounting curvilinear objects
   * that share atoms with a closed path, and repeats for everything above. Every element must be
   * an IScore.
   */
  public static void resetTScoresUpwardRecursively(HashSet support_groups_hs)
  {
    for (Iterator ro_iterator = support_groups_hs.iterator();
         ro_iterator.hasNext(); ) {
      Object object = ro_iterator.next();
      if (object instanceof IScore) {
      } else {
        DebugOutput.println("object "+object.toString()
                                  +" is not an instance of IScore ");
      }
      IScore iscore_ro = (IScore) object;
      iscore_ro.getScore();
      if (iscore_ro instanceof CurvilinearObject) {
        maybeDiscountCurvilinearObjectScore((CurvilinearObject) iscore_ro);
      }
      iscore_ro.setTScore(iscore_ro.getScore());
      resetTScoresUpwardRecursively((RufObject) iscore_ro);
    }
  }

  /**
   * Walks support roles upward, setting each supported object's transferred score back to its
   * plain score.
   */
  public static void resetTScoresUpwardRecursively(RufObject ro)
  {
    OrderedSet rosrs =
      ro.getRelationsOfType("RufObjectSupportRole");
    if (rosrs == null) {
      return;
    }
    for (Enumeration rosr_iterator = rosrs.elements();
         rosr_iterator.hasMoreElements(); ) {
      RufObjectSupportRole rosr =
        (RufObjectSupportRole) rosr_iterator.nextElement();
      RufObject supported_ro = rosr.getSupportedRO();
      IScore iscore_sro = (IScore) supported_ro;
      iscore_sro.setTScore(iscore_sro.getScore());
      resetTScoresUpwardRecursively(supported_ro);
    }
  }

  // discounts a curvilinear object whose support atoms also support a closed path
  public static void maybeDiscountCurvilinearObjectScore(CurvilinearObject co)
  {
    // The discount is applied to the stored score itself and floored at 0: with a score of 0.6 and
    // a discount of 0.4 the new score is 0.2.
    final double score_discount_amount =
      CurvilinearConnector.m_cc_base_score + 0.1;
    DList co_support_atoms = co.getSupportAtoms();
    DList other_supported_ros =
      RufObject.returnAllExistingRufObjectsRepresentingObjects(co_support_atoms);
    other_supported_ros.remove(co);
    if (other_supported_ros.size() == 0) {
      return;
    }
    for (Enumeration other_supported_ros_iterator = other_supported_ros.elements();
         other_supported_ros_iterator.hasMoreElements(); ) {
      RufObject other_supported_ro =
        (RufObject) other_supported_ros_iterator.nextElement();
      if (other_supported_ro instanceof ClosedPathObject) {
        co.setScore(Fmath.max(0.0,co.getScore()-score_discount_amount));
        return;
      }
    }
  }

  /**
   * For each accepted NLNode or NLLink in order, vetoes any other object directly supported by
   * something in its support tree, apart from members of that tree. An earlier accepted graph
   * object therefore keeps its supports: a link over connector C vetoes a second link also built
   * on C. Objects already vetoed are skipped.
   */
  public DList secondStageNonoverlappingSupportResolution(DList tentatively_accepted_ros)
  {
    DList accepted_ros = new DList();
    HashSet vetoed_ros = new HashSet();
    for (Enumeration ta_iterator = tentatively_accepted_ros.elements();
         ta_iterator.hasMoreElements(); ) {
      RufObject tentatively_accepted_ro = (RufObject) ta_iterator.nextElement();
      if (vetoed_ros.contains(tentatively_accepted_ro)) continue;
      if ((tentatively_accepted_ro instanceof NLNode) ||
          (tentatively_accepted_ro instanceof NLLink)) {
        RufObject accepted_high_level_ro = tentatively_accepted_ro;
        HashSet accepted_support = accepted_high_level_ro.getAllSupportObjectsRecursively();
        for (Iterator accepted_support_iterator = accepted_support.iterator();
             accepted_support_iterator.hasNext(); ) {
          RufObject accepted_support_ro = (RufObject) accepted_support_iterator.next();
          HashSet accepted_support_supported_objects = accepted_support_ro.getDirectlySupportedROs();
          for (Iterator accepted_support_supported_objects_iterator = accepted_support_supported_objects.iterator();
               accepted_support_supported_objects_iterator.hasNext(); ) {
            RufObject supported_object = (RufObject)
              accepted_support_supported_objects_iterator.next();
            if (supported_object == accepted_high_level_ro) continue;
            if (accepted_support.contains(supported_object)) continue;
            if (vetoed_ros.contains(supported_object)) continue;
            DebugOutput.println("need to veto "+supported_object.toString()
                                      +" which is supported by "
                                      +accepted_support_ro.toString()
                                      +" which already supports accepted_ro "
                                      +accepted_high_level_ro.toString());
            vetoed_ros.add(supported_object);
          }
        }
      }
    }
    accepted_ros = Util.setDifference(tentatively_accepted_ros,
                                      Util.hashSetToDList(vetoed_ros));
    return accepted_ros;
  }

  /**
   * Settles accepted text objects against curves and closed paths over the same atoms. The other
   * object is vetoed when the boxes differ by 2 or more and the text is confident (score 0.5 or
   * more), or is neither short (2 characters or less) nor hyphenated after its first character, or
   * supports an accepted node or link. Otherwise the text object is vetoed, always when boxes
   * match. Everything built on a vetoed object is vetoed too. Example: "O" at 0.3 with the same
   * box as a circle loses to the circle.
   */
  public DList thirdStageNonoverlappingSupportResolution(DList tentatively_accepted_rcos)
  {
    DList accepted_rcos = new DList();
    HashSet vetoed_rcos = new HashSet();
    for (Enumeration ta_iterator = tentatively_accepted_rcos.elements();
         ta_iterator.hasMoreElements(); ) {
      RufConcreteObject tentatively_accepted_rco =
        (RufConcreteObject) ta_iterator.nextElement();

      if (vetoed_rcos.contains(tentatively_accepted_rco)) continue;
      if (!(tentatively_accepted_rco instanceof TextObject)) continue;
      TextObject to = (TextObject) tentatively_accepted_rco;
      DList to_support = to.getSupportAtoms();
      DList also_supported_rcos =
        Util.hashSetToDList(RufObject.gatherROsSupportedByRufObjectsUpwardRecursively(to_support));
      if (also_supported_rcos.size() == 0) continue;
      for (Enumeration also_supported_rco_iterator = also_supported_rcos.elements();
           also_supported_rco_iterator.hasMoreElements(); ) {
        RufConcreteObject also_supported_rco = (RufConcreteObject)
          also_supported_rco_iterator.nextElement();
        if (also_supported_rco == to) continue;
        if (also_supported_rco.getIsAtomic()) continue;
        if (!(also_supported_rco instanceof CurvilinearObject)  &&
            !(also_supported_rco instanceof ClosedPathObject)) {
          DebugOutput.println("in thirdStageNonoverlappingSupportResolution "+
                                    to.toString()+" conflicts with "+
                                    also_supported_rco.toString()+
                                    " which is not a CO or CPO but that's okay");
          continue;
        }
        boolean b_bboxes_the_same =
          (BoundingBox.twoBoundingBoxesMaxDifference(to.getBoundingBox(),
                                                     also_supported_rco.getBoundingBox()) < 2.0);
        String text = to.getText();
        boolean short_string = (text.length() <= 2);
        boolean odd_char_string = false;
        // A hyphen at position 0 does not count; "a-b" counts, "-" does not.
        if (text.indexOf("-") > 0) {
          odd_char_string = true;
        }
        boolean low_to_confidence = false;
        if (to.getScore() < 0.5) {
          low_to_confidence = true;
        }
        boolean to_supports_accepted_NLL_or_NLN =
          rcoSupportsAcceptedNLLorNLN(to,tentatively_accepted_rcos);
        if (!b_bboxes_the_same &&
            (!low_to_confidence || (!short_string && !odd_char_string) ||
             to_supports_accepted_NLL_or_NLN)) {
          DebugOutput.println(also_supported_rco.toString()+ " vetoed by " +
                              to.toString()+ " bboxes same: "+b_bboxes_the_same+
                              " to_conf: "+to.getScore()+" text: "+ text);
          vetoed_rcos.add(also_supported_rco);
        } else {
          DebugOutput.println(to.toString()+ " vetoed by " +
                              also_supported_rco+ " bboxes same: "+b_bboxes_the_same+
                              " to_conf: "+to.getScore()+" text: "+ text);
          vetoed_rcos.add(to);
        }
      }
    }
    HashSet also_vetoed_rcos = new HashSet();

    for (Iterator vetoed_rcos_iterator = vetoed_rcos.iterator();
         vetoed_rcos_iterator.hasNext(); ) {
      RufConcreteObject vetoed_rco =
        (RufConcreteObject) vetoed_rcos_iterator.next();
      HashSet vetoed_rcos_supported_ros = vetoed_rco.gatherAllSupportedRufObjectsUpwardRecursively();
      also_vetoed_rcos.addAll(vetoed_rcos_supported_ros);
    }
    vetoed_rcos.addAll(also_vetoed_rcos);

    accepted_rcos = Util.setDifference(tentatively_accepted_rcos,
                                       Util.hashSetToDList(vetoed_rcos));
    return accepted_rcos;
  }


  /**
   * Looks only at objects directly supported by rco.
   */
  public static boolean rcoSupportsAcceptedNLLorNLN(RufConcreteObject rco, DList accepted_ros)
  {
    HashSet supported_ros = rco.getDirectlySupportedROs();
    for (Iterator supported_ro_iterator = supported_ros.iterator();
         supported_ro_iterator.hasNext(); ) {
      RufObject supported_ro = (RufObject) supported_ro_iterator.next();
      if ((supported_ro instanceof NLNode) ||
          (supported_ro instanceof NLLink)) {
        if (accepted_ros.contains(supported_ro)) return true;
      }
    }
    return false;
  }

  /**
   * Diagnostic: every accepted group's support should be primary atoms or accepted groups; each
   * violation is logged and the result is false if any was found.
   */
  public boolean checkThatAllSupportIsAccepted()
  {
    boolean ok_p = true;
    DebugOutput.println("checking accepted groups");
    Util.printRawList(m_accepted_groups);
    for (Enumeration accepted_groups_iterator = m_accepted_groups.elements();
         accepted_groups_iterator.hasMoreElements(); ) {
      RufObject accepted_group = (RufObject) accepted_groups_iterator.nextElement();
      if (!checkThatAllSupportIsAccepted(accepted_group)) {
        ok_p = false;
      }
    }
    return ok_p;
  }

  /**
   * Prints the rows of the last hierarchical search matrix that use the given column.
   */
  public void whoIsSupportedBySOIndex(int so_index_of_interest)
  {
    for (int go_index = 0; go_index < m_support_relation_matrix.length; go_index++) {
      if (m_support_relation_matrix[go_index][so_index_of_interest]) {
        DebugOutput.print(" " + go_index);
      }
    }
    DebugOutput.println(" ");
  }

  public void whoSupportsGOIndex(int go_index_of_interest)
  {
    for (int so_index = 0; so_index < m_support_relation_matrix[1].length; so_index++) {
      if (m_support_relation_matrix[go_index_of_interest][so_index]) {
        DebugOutput.print(" " + so_index);
      }
    }
    DebugOutput.println(" ");
  }

  /**
   * Checks one group: atomic support must be in the primary set and composite support among the
   * accepted groups.
   */
  public boolean checkThatAllSupportIsAccepted(RufObject ro)
  {
    boolean ok_p = true;
    HashSet support_objects = ro.getAllSupportObjectsRecursively();
    for (Iterator iterator = support_objects.iterator();
         iterator.hasNext(); ) {
      RufObject support_ro = (RufObject) iterator.next();
      if (support_ro.getIsAtomic()) {
        if (!m_primary_object_hs.contains(support_ro)) {
          DebugOutput.println("problem: ro "+ro.toString()+" supported by "+
                              "atomic "+support_ro.toString()+" not in primary_objects_hs");
          ok_p = false;
        }
      } else /* not atomic */ {
        if (!m_accepted_groups.contains(support_ro)) {
          DebugOutput.println("problem: ro "+ro.toString()+" supported by "+
                              "molecular "+support_ro.toString()+" not in m_accepted_groups");
          ok_p = false;
        }
      }
    }
    return ok_p;
  }

  /**
   * Orders descending by getROScore; objects other than text objects and closed paths all score 0.
   */
  static public class RufObjectScoreComparator implements BinaryPredicate
  {
    @Override
    public boolean execute(Object o1, Object o2)
    {
      RufObject ro1 = (RufObject) o1;
      RufObject ro2 = (RufObject) o2;
      double score1 = getROScore(ro1);
      double score2 = getROScore(ro2);
      if (score1 > score2) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Pose scores must exceed these values; the wedge value is used in formWedgesFromPenStrokes and
   * the arrowhead value is passed to the arrowhead finder.
   */
  public static final double WEDGE_HYPOTHESIS_SCORE_THRESHOLD = 0.5;
  public static final double ARROWHEAD_HYPOTHESIS_SCORE_THRESHOLD = 0.8;
  public static final double CURVILINEAR_CONNECTOR_SCORE_THRESHOLD = 0.4;

  /**
   * Orders descending by transferred score; equal scores compare false.
   */
  static public class RufObjectTScoreComparator implements BinaryPredicate
  {
    @Override
    public boolean execute(Object o1, Object o2)
    {
      IScore ro1 = (IScore) o1;
      IScore ro2 = (IScore) o2;
      double score1 = ro1.getTScore();
      double score2 = ro2.getTScore();
      if (score1 > score2) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Text objects score by looks-like-text score, closed paths by enclosure score, and everything
   * else 0.
   */
  public static double getROScore(RufObject ro)
  {
    double score = 0.0;

    if (ro instanceof TextObject) {
      score = ((TextObject)ro).getLooksLikeTextScore();
    } else if (ro instanceof ClosedPathObject) {
      score = ((ClosedPathObject)ro).getEnclosureScore();
    }
    return score;
  }

  public void printScores(DList ro_list)
  {
    DebugOutput.println("RufObject scores:");
    for (int i = 0; i < ro_list.size(); i++) {
      DebugOutput.print(String.valueOf(getROScore((RufObject)ro_list.at(i)))+" ");
    }
    DebugOutput.println("");
  }

  /**
   * Makes wedges from corner links at stroke ends. Head and tail are treated alike: an end whose
   * first junction holds more than one end is paired with each end it has a corner link to,
   * skipping partners already in a wedge with it through the stroke's support roles. Pairs scoring
   * above 0.5 become wedges ordered by left_is_1, taking five parameters from the score call.
   * Every end must already belong to a junction, which updateEndLinksOfNewlyAddedPenStrokes
   * guarantees for new strokes.
   */
  public DList formWedgesFromPenStrokes(DList pen_strokes)
  {
    SimpleEndToken possible_wedge_end;
    SimpleEndToken possible_wedge_partner_end = null;
    // Filled by each pose score call and handed in order to the Wedge constructor.
    double[] wedge_param_passer = new double[5];
    boolean[] left_is_1_passer = new boolean[1];

    DList new_wedges = new DList();

    for (Enumeration ps_iterator = pen_strokes.elements();
         ps_iterator.hasMoreElements(); ) {
      PenStroke ps = (PenStroke) ps_iterator.nextElement();
      SimpleEndToken ps_head_end = (SimpleEndToken) ps.getHeadEnd();
      SimpleEndToken ps_tail_end = (SimpleEndToken) ps.getTailEnd();

      // An end alone in its junction meets no other stroke, so it cannot be a wedge corner.
      if (((JunctionObject) ps_head_end.getJunctionsParticipatedIn_dl().front()).getEnds_dl().size() > 1) {
        possible_wedge_end = ps_head_end;
        OrderedSet corner_partner_relations =
          possible_wedge_end.getRelationsOfType("CornerAssertionLink");
        if (corner_partner_relations != null) {
          Enumeration corner_partner_relation_iterator = corner_partner_relations.elements();

          // ends that already form a wedge with this end are skipped
          DList already_wedge_partner_ends = new DList();
          OrderedSet ro_support_roles =
            possible_wedge_end.getPrimaryParent().getRelationsOfType("RufObjectSupportRole");
          if (ro_support_roles != null) {
            Enumeration ro_support_role_iterator = ro_support_roles.elements();
            while (ro_support_role_iterator.hasMoreElements()) {
              RufObjectSupportRole rosr =
                (RufObjectSupportRole) ro_support_role_iterator.nextElement();
              RufObject supported_ro = rosr.getSupportedObject();
              if (supported_ro instanceof Wedge) {
                Wedge supported_wedge = (Wedge) supported_ro;
                EndToken other_end = supported_wedge.getOtherEnd(possible_wedge_end);
                if (other_end != null) {
                  already_wedge_partner_ends.add(other_end);
                }
              }
            }
          }

          while (corner_partner_relation_iterator.hasMoreElements()) {
            CornerAssertionLink link =
              (CornerAssertionLink) corner_partner_relation_iterator.nextElement();
            possible_wedge_partner_end = (SimpleEndToken) link.getLinkToToken();
            if (already_wedge_partner_ends.contains(possible_wedge_partner_end)) continue;
            double score =
              Wedge.twoEndTokensWedgePoseScore(possible_wedge_end,
                                               possible_wedge_partner_end,
                                               wedge_param_passer,
                                               left_is_1_passer);
            if (score > WEDGE_HYPOTHESIS_SCORE_THRESHOLD) {
              Wedge wedge;
              // left_is_1 decides which end the wedge takes as its first end.
              if (left_is_1_passer[0]) {
                wedge =
                  new Wedge(possible_wedge_end,
                            possible_wedge_partner_end,
                            wedge_param_passer[0],
                            wedge_param_passer[1],
                            wedge_param_passer[2],
                            wedge_param_passer[3],
                            wedge_param_passer[4], score);
              } else {
                wedge =
                  new Wedge(possible_wedge_partner_end,
                            possible_wedge_end,
                            wedge_param_passer[0],
                            wedge_param_passer[1],
                            wedge_param_passer[2],
                            wedge_param_passer[3],
                            wedge_param_passer[4],score);
              }
              new_wedges.add(wedge);
              (wedge).addSelfSupportRoleToSupportAtoms();
            }
          }
        }
      }
      if (((JunctionObject) ps_tail_end.getJunctionsParticipatedIn_dl().front()).getEnds_dl().size() > 1) {
        possible_wedge_end = ps_tail_end;
        OrderedSet corner_partner_relations =
          possible_wedge_end.getRelationsOfType("CornerAssertionLink");
        if (corner_partner_relations != null) {
          Enumeration corner_partner_relation_iterator = corner_partner_relations.elements();

          DList already_wedge_partner_ends = new DList();
          OrderedSet ro_support_roles =
            possible_wedge_end.getPrimaryParent().getRelationsOfType("RufObjectSupportRole");
          if (ro_support_roles != null) {
            Enumeration ro_support_role_iterator = ro_support_roles.elements();
            while (ro_support_role_iterator.hasMoreElements()) {
              RufObjectSupportRole rosr =
                (RufObjectSupportRole) ro_support_role_iterator.nextElement();
              RufObject supported_ro = rosr.getSupportedObject();
              if (supported_ro instanceof Wedge) {
                Wedge supported_wedge = (Wedge) supported_ro;
                EndToken other_end = supported_wedge.getOtherEnd(possible_wedge_end);
                if (other_end != null) {
                  already_wedge_partner_ends.add(other_end);
                }
              }
            }
          }

          while (corner_partner_relation_iterator.hasMoreElements()) {
            CornerAssertionLink link =
              (CornerAssertionLink) corner_partner_relation_iterator.nextElement();
            possible_wedge_partner_end = (SimpleEndToken) link.getLinkToToken();
            if (already_wedge_partner_ends.contains(possible_wedge_partner_end)) continue;
            double score =
              Wedge.twoEndTokensWedgePoseScore(possible_wedge_end,
                                               possible_wedge_partner_end,
                                               wedge_param_passer,
                                               left_is_1_passer);
            if (score > WEDGE_HYPOTHESIS_SCORE_THRESHOLD) {
              Wedge wedge;
              if (left_is_1_passer[0]) {
                wedge =
                  new Wedge(possible_wedge_end,
                            possible_wedge_partner_end,
                            wedge_param_passer[0],
                            wedge_param_passer[1],
                            wedge_param_passer[2],
                            wedge_param_passer[3],
                            wedge_param_passer[4], score);
              } else {
                wedge =
                  new Wedge(possible_wedge_partner_end,
                            possible_wedge_end,
                            wedge_param_passer[0],
                            wedge_param_passer[1],
                            wedge_param_passer[2],
                            wedge_param_passer[3],
                            wedge_param_passer[4],score);
              }
              new_wedges.add(wedge);
              (wedge).addSelfSupportRoleToSupportAtoms();
            }
          }
        }
      }
    }
    return new_wedges;
  }

}
