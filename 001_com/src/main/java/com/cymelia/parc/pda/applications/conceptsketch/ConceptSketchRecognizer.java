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
import java.util.Iterator;

public class ConceptSketchRecognizer extends PPDRoot implements IConceptSketchRecognizer, Runnable {
	public DList m_text_object_hypotheses = new DList();

	public DList m_newly_touched_text_object_hypotheses = new DList();

	public DList m_itext_field_hypotheses = new DList();

	public DList m_newly_added_itext_field_hypotheses = new DList();

	public DList m_closed_path_object_hypotheses = new DList();

	public DList m_newly_added_closed_path_object_hypotheses = new DList();

	public DList m_arrowhead_hypotheses = new DList();

	public DList m_newly_added_arrowhead_hypotheses = new DList();

	public SSBlackboard m_end_bb;

	public int m_canvas_width;

	public int m_canvas_height;

	public static final float ms_f_SHORTLINECUTOFF = 4.0F;

	public static final float ms_f_SELECTIONCUTOFF = 4.0F;

	public static final float ms_f_INKSCRIBESELECTDISTANCE = 8.0F;

	public static final float ms_f_GRAPHIC_OBJECT_INKSCRIBESELECTDISTANCE = 30.0F;

	public static final float ms_f_STRING_GRAPHIC_OBJECT_INKSCRIBESELECTDISTANCE = 30.0F;

	public static final float DEFAULT_MIN_PATH_LENGTH = 5.0F;

	public static final float MIN_INTERPOINT_DISTANCE = 10.0F;

	/**
	 * A right angle in radians.
	 */
	public static final float IDEAL_CORNER_ANGLE = 1.5707964F;

	public HashSet m_primary_object_hs;

	public HashSet m_alternate_primary_object_hs;

	public Hashtable m_object_hashtable;

	public DList m_selected_objects_list;

	public StrokeQueue m_input_stroke_queue;

	public StrokeQueue m_output_stroke_queue;

	public static boolean m_running_status = false;

	public static int m_running_status_counter = 0;

	public CS_Controller m_cs_controller;

	public IPenStrokeOrDot m_last_accepted_pen_stroke_or_dot;

	public static final double m_inside_points_to_be_considered_enclosed_threshold = 0.9;

	public ConceptSketchRecognizer(StrokeQueue inputQueue, StrokeQueue outputQueue, int canvas_width,
			int canvas_height) {
		m_input_stroke_queue = inputQueue;
		m_output_stroke_queue = outputQueue;
		m_canvas_width = canvas_width;
		m_canvas_height = canvas_height;
		initialize();
		// Set after initialize() through the class rather than this instance.
		PenStroke.setMinPathLength(DEFAULT_MIN_PATH_LENGTH);
	}

	public void initialize() {
		m_primary_object_hs = new HashSet(); // set of RufConcreteObjects
		m_alternate_primary_object_hs = new HashSet(); // set of RufConcreteObjects
		m_object_hashtable = new Hashtable(200);
		m_selected_objects_list = new DList();
		// The blackboard size is fixed at 3000 by 2000 and does not depend on the canvas size.
		m_end_bb = new SSBlackboard(3000, 2000);
		TokenGeometry.setSmallestFeatureSize(10.0f);
		TextColumnCluster.setColumnClusterParametersForHandwrittenText();
	}

	@Override
	public void run() {
		// Strokes must be preprocessed before structure recognition. The controller must be set
		// through setCSController before run, and it is told only after both steps finish.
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

	@Override
	public void preInterpretStrokesInInputStrokeQueue() {
		if (m_running_status_counter > 1) {
			DebugOutput.println(" called preinterpret with running status counter " + m_running_status_counter);
			s.pause();
		}

		// short paths become dots, longer ones strokes
		while (m_input_stroke_queue.hasPenPaths()) {
			PenPath incoming_pen_path = m_input_stroke_queue.getNextPenPath();
			// A path shorter than 4 units becomes a dot. A path of exactly 4 units becomes a
			// stroke.
			if (incoming_pen_path.getPathLength() < ms_f_SHORTLINECUTOFF) {
				acceptIncomingPenPathAsPenDot(incoming_pen_path);
			} else {
				acceptIncomingPenPathAsPenStroke(incoming_pen_path);
			}
		}
		preInterpretIPSODsInQueue();
	}

	public void acceptIncomingPenPathAsPenDot(PenPath incoming_pen_path) {
		PenDot pen_dot = new PenDot(incoming_pen_path);
		PenPath pen_path = pen_dot.getPenPath();
		// The dot's path carries the incoming parent id, so output can be traced back to the
		// original path.
		pen_path.setParentPathId(incoming_pen_path.getParentPathId());
		linkNextPenStrokeOrDotInSequence(pen_dot);
		DebugOutput.println("pen_dot added " + pen_dot.toString());
		addIPSODToInterpretationQueue(pen_dot);
	}

	public void acceptIncomingPenPathAsPenStroke(PenPath incoming_pen_path) {
		PenStroke pen_stroke = new PenStroke(incoming_pen_path);
		linkNextPenStrokeOrDotInSequence(pen_stroke);
		addIPSODToInterpretationQueue(pen_stroke);
	}

	/**
	 * Builds a doubly linked chain in arrival order. The first object accepted has no previous
	 * link.
	 */
	public void linkNextPenStrokeOrDotInSequence(IPenStrokeOrDot ipsod) {
		if (m_last_accepted_pen_stroke_or_dot != null) {
			m_last_accepted_pen_stroke_or_dot.setFollowingPenStrokeOrDot(ipsod);
			ipsod.setPreviousPenStrokeOrDot(m_last_accepted_pen_stroke_or_dot);
		}
		m_last_accepted_pen_stroke_or_dot = ipsod;
	}

	public void putPenDotInOutputStrokeQueue(PenDot pen_dot) {
		PenPath pen_path = pen_dot.getPenPath();
		m_output_stroke_queue.addPenPath(pen_path);
		addPrimaryObject(pen_dot);
	}

	public void putPenStrokesInOutputStrokeQueue(PenStroke source_ps, DList ps_list) {
		Enumeration ps_iterator = ps_list.elements();

		int source_parent_id = source_ps.getPenPath().getParentPathId();

		while (ps_iterator.hasMoreElements()) {
			PenStroke ps = (PenStroke) ps_iterator.nextElement();
			PenPath pen_path = ps.getPenPath();
			// Every piece gets the source stroke's parent id, so all pieces map back to one
			// original path.
			pen_path.setParentPathId(source_parent_id);
			m_output_stroke_queue.addPenPath(pen_path);
			addPrimaryObject(ps);
		}
	}

	// ----------------------------------------------selectPath
	// ----------------------------------------------

	@Override
	public int[] selectPath(Path path) {
		Polygon select_polygon = new Polygon(path);
		// could be made faster by looking only at objects that are on the fringe of
		// the view
		// or intersect with the view boundary

		DList enclosed_object_list = Util.hashSetToDList(getAtomsEnclosedByPolygon(select_polygon, m_primary_object_hs));

		// Nothing enclosed returns null and leaves the existing selection untouched.
		if (enclosed_object_list == null || enclosed_object_list.size() == 0) {
			return null;
		}

		// Enclosed objects extend the previous selection rather than replacing it.
		DList new_selected_objects_list = Util.setUnion(enclosed_object_list,
				getSelectedObjects()); // union of enclosed and
		// previously-selected objects
		setSelectedObjects(new_selected_objects_list);
		int id_array[] = buildIdArrayForObjects(new_selected_objects_list);
		return id_array;
	}

	public HashSet getAtomsEnclosedByPolygon(Polygon select_polygon, HashSet atom_hs) {
		Iterator atom_iterator;

		Object atom;
		DList cpo_support_atoms = null;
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
					// Passes when inside points exceed 0.9 times outside points: 10 in and 10 out
					// gives 1.0 and is enclosed, 9 in and 10 out gives 0.9 and is not. With no
					// outside points the double division gives Infinity, which passes, while 0 in
					// and 0 out gives NaN, which fails.
					if (((double) number_pts_in) / ((double) number_pts_out) > m_inside_points_to_be_considered_enclosed_threshold) {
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

	public static double m_repeat_tap_distance_tolerance = 18.0;

	public static RufObject m_last_nearby_object;

	public DList m_previously_selected_objects = new DList();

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

		// A tap that does not follow a selection restarts the tapped object's selection levels and
		// replaces the selection.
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

	public RufConcreteObject getObjectUnderPoint(Point tap_point, HashSet candidate_object_hs) {
		Iterator iterator;
		IBoundingBox ibb;
		IBoundingBox best_ibb = null;
		// Start far above any tolerance, so the first candidate that passes the filter always
		// becomes the best match.
		float best_distance = (float) 1e6;

		if (candidate_object_hs == null) {
			return null;
		}

		iterator = candidate_object_hs.iterator();
		while (iterator.hasNext()) {
			ibb = (IBoundingBox) iterator.next();
			// Cheap bounding-box filter first. Even the 30-unit graphic tolerances below only
			// apply to objects whose box lies within 8 units of the tap.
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
				// Strokes get the exact path test only after their bounding boxes overlap. Objects
				// in the final branch are matched by bounding box alone.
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
		// The selection is cleared first so that it does not keep objects about to be deleted.
		deselectAll(); // clear selection
		DList deleted_atom_list = lookupObjectsForIds(stroke_ids);
		DebugOutput.println("Recognizer deletePaths  deleted_atom_list: ");
		Util.printRawList(deleted_atom_list);

		// Atoms leave the primary set before structure is gathered and ejected. The remaining set
		// is then checked for objects that are only partly supported, which is only logged.
		removePrimaryObjects(deleted_atom_list);
		HashSet at_all_supported_ros = RufObject
				.gatherROsSupportedByRufObjectsUpwardRecursively(deleted_atom_list);
		ejectGroups(Util.hashSetToDList(at_all_supported_ros));
		HashSet remaining_primary_objects = getPrimaryObjects();
		HashSet at_all_supported_remaining_ros = RufObject
				.gatherROsSupportedByRufObjectsUpwardRecursively(remaining_primary_objects);
		HashSet fully_supported_ramaining_ros = RufObject
				.gatherROsFullySupportedByAtoms(remaining_primary_objects);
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
			// Objects of any other type are stored under key 0, so each one replaces the previous
			// one stored there.
			m_object_hashtable.put(key_id, po);
		}
	}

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

	public void removePrimaryObject(RufConcreteObject po) {
		ICurvilinearObject ico;
		// Curvilinear objects also take their end tokens off the end blackboard and drop their
		// junctions, so later recognition cannot join to removed ends.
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

	public RufConcreteObject lookupObjectForId(int key_id) {
		return (RufConcreteObject) m_object_hashtable.get(key_id);
	}

	public DList lookupObjectsForIds(int[] key_id_array) {
		DList object_list = new DList();
		for (int i = 0; i < key_id_array.length; i++) {
			int id = key_id_array[i];
			Object object = m_object_hashtable.get(id);

			if (object == null) {
				DebugOutput.println(
						" confusion here, trying to get object whose ID is " + id + " but it is not in the m_object_hashtable");
			}
			// An unknown id still adds a null entry, so the result always has one entry per input
			// id, in input order.
			object_list.add(object);
		}
		return object_list;
	}

}
