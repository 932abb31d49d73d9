package com.cymelia.parc.pda.applications.xscribe;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.TextColumnCluster;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.IPenStrokeOrDot;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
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
import java.util.Iterator;

import jigl.image.Image;

/**
 * Interpretation engine for XScribe, Scribe Sense. Collects PenStroke instances
 * and then sends them to a RufObject interpreter File Summary: - Top: fields
 * and start_working_methods / End: implementations of interfaces - IXScribeRecognizer,
 * Runnable.
 */

public class XScribeRecognizer extends PPDRoot implements IXScribeRecognizer,
		Runnable {

	// ///// Section 1 : Fields and Start Working Methods
	public SSBlackboard m_end_bb;
	/**
	 * The canvas size is only stored; initialize() builds the blackboard with its own fixed 3000
	 * by 2000 size.
	 */
	public int m_canvas_width;
	public int m_canvas_height;
	public final static float ms_f_SHORTLINECUTOFF = 4.0f;
	public final static float ms_f_SELECTIONCUTOFF = 4.0f;
	public final static float ms_f_INKSCRIBESELECTDISTANCE = 8.0f;
	public final static float ms_f_GRAPHIC_OBJECT_INKSCRIBESELECTDISTANCE = 30.0f;
	public final static float ms_f_STRING_GRAPHIC_OBJECT_INKSCRIBESELECTDISTANCE = 30.0f;
	public final static float DEFAULT_MIN_PATH_LENGTH = 5.0f;
	public final static float MIN_INTERPOINT_DISTANCE = 10.0f;
	public final static float IDEAL_CORNER_ANGLE = (float) Math.PI / 2.0f;
	
	/** Queue incoming PenPath instances for interpretation */
	public StrokeQueue m_input_stroke_queue;
	/** Output broken-up PenStroke instances on this queue. */
	public StrokeQueue m_output_stroke_queue;

	public static boolean m_running_status = false;
	public static int m_running_status_counter = 0;

	public ss05_Controller m_ss05_controller;

	/* Constructor */
	public XScribeRecognizer(StrokeQueue inputQueue, StrokeQueue outputQueue,
			int canvas_width, int canvas_height) {
		m_input_stroke_queue = inputQueue;
		m_output_stroke_queue = outputQueue;
		/* Pull out into initialize() so can call when put viewport around doc */
		m_canvas_width = canvas_width;
		m_canvas_height = canvas_height;

		initialize();
		// Static setter, so this minimum path length applies to every PenStroke, not just to this
		// recognizer's strokes.
		PenStroke.setMinPathLength(DEFAULT_MIN_PATH_LENGTH);

	}

	public void initialize() {
		// Calling initialize() again discards the current blackboard and starts an empty one.
		m_end_bb = new SSBlackboard(3000, 2000);
		TokenGeometry.setSmallestFeatureSize(MIN_INTERPOINT_DISTANCE);
		///////// Note that this call is for handwritten text
		TextColumnCluster.setColumnClusterParametersForHandwrittenText();
	}

	/* Interface Methods */

	public void run() {
		// setController() must have been called before this. The controller is marked ready only
		// after the input queue has been drained and interpreted.
		preInterpretPenPathsInInputQueue();
		m_ss05_controller.setOkToCallRecognizer(true);
	}

	public void setController(ss05_Controller ss05_controller) {
		m_ss05_controller = ss05_controller;
	}

	// ---------------------------------------------------------------
	/**
	 * Returns true if interpreter is actually running, else false.
	 * 
	 * @return boolean
	 */
	public static boolean getRunningStatus() {
		return m_running_status;
	}

	/**
	 * for debugging
	 */
	public static int getRunningStatusCounter() {
		return m_running_status_counter;
	}

	// ---------------------------------------------------------------
	/**
	 * simple flag setter function
	 */
	public static void setRunningStatusFlag(boolean val) {
		m_running_status = val;
	}

	// ------------------------
	/**
	 * Accepts all PenPath instances in the input queue as PenStroke instances
	 * and then preinterprets the queued PenStroke/PenDot instances.
	 */
	public void preInterpretPenPathsInInputQueue() {
		// The counter is static and shared by all instances. Above 1, the call logs and calls
		// s.pause() before going on.
		if (m_running_status_counter > 1) {
			DebugOutput.println(" called preinterpret with running status counter " + m_running_status_counter);
			s.pause();
		}

		// Stays true until preInterpretIPSODsInQueue() clears it at its end, so getRunningStatus()
		// reports a batch in progress.
		setRunningStatusFlag(true);
		/*
		 * Get PenPath instances from queue and accept as PenStroke instances.
		 */

		PenPath incoming_pen_path;
		while (m_input_stroke_queue.hasObjects()) {
			// Every queued object is cast to PenPath; any other type in the input queue throws
			// ClassCastException.
			incoming_pen_path = (PenPath) m_input_stroke_queue.getNextObject();
			acceptIncomingPenPathAsPenStroke(incoming_pen_path);
		}

		/* Interpret each PenStroke/PenDot in queue. */
		preInterpretIPSODsInQueue();
	}

	public void acceptIncomingPenPathAsPenStroke(PenPath incoming_pen_path) {
		PenStroke pen_stroke = new PenStroke(incoming_pen_path);
		// Linking before queuing keeps the chain in arrival order.
		// swapOutPenStrokeReplaceWithBrokenUpStrokes later reads these previous and following
		// links.
		linkNextPenStrokeOrDotInSequence(pen_stroke);
		/*
		 * Can't add PenStroke instance to output queue at this point, must
		 * preinterpret first.
		 */
		addIPSODToInterpretationQueue(pen_stroke);
	}

	public IPenStrokeOrDot m_last_accepted_pen_stroke_or_dot;

	/**
	 * Compared with the fraction of points inside. 10 in and 1 out gives 0.91 and is accepted; 9 in
	 * and 1 out gives 0.9 and is not.
	 */
	public static final double m_inside_points_to_be_considered_enclosed_threshold = 0.9;

	/**
	 * Links in sequence, but currently make no effort to break arc between
	 * two strokes into a PenDot.
	 */
	public void linkNextPenStrokeOrDotInSequence(IPenStrokeOrDot ipsod) {
		if (m_last_accepted_pen_stroke_or_dot != null) {
			m_last_accepted_pen_stroke_or_dot.setFollowingPenStrokeOrDot(ipsod);
			ipsod.setPreviousPenStrokeOrDot(m_last_accepted_pen_stroke_or_dot);
		}
		// Kept across calls, so strokes from separate batches are chained to each other. The first
		// stroke ever accepted has no previous link.
		m_last_accepted_pen_stroke_or_dot = ipsod;
	}

	/**
	 * Output interpreted IPSOD; can be called within a thread other than the
	 * one Ink / TextUI is running in.
	 */
	public void putPenDotInOutputStrokeQueue(PenDot pen_dot) {
		m_output_stroke_queue.addObject(pen_dot);
	}

	/**
	 * Output interpreted IPSOD; can be called within a thread other than the
	 * one Ink / TextUI is running in.
	 * 
	 */
	public void putPenStrokesInOutputStrokeQueue(PenStroke source_ps,
			DList ps_list) {
		Enumeration ps_iterator = ps_list.elements();
		PenStroke ps;
		PenPath pen_path;
		// Every piece inherits the source path's parent id, so the pieces of a broken-up stroke
		// can be traced to one original.
		int source_parent_id = source_ps.getPenPath().getParentPathId();
		/* Output broken-up PenStroke instances to queue. */
		while (ps_iterator.hasMoreElements()) {
			ps = (PenStroke) ps_iterator.nextElement();
			pen_path = ps.getPenPath();
			pen_path.setParentPathId(source_parent_id);
			m_output_stroke_queue.addObject(ps);
		}
	}

	/**
	 * Returns the atoms whose bounding box is enclosed by the polygon, plus
	 * partly covered atoms that pass a type-specific enclosure test.
	 * 
	 * @param select_polygon
	 * @param atom_hs
	 * @return HashSet
	 */
	public HashSet getAtomsEnclosedByPolygon(Polygon select_polygon,
			HashSet atom_hs) {
		PenPath pen_path;
		PenPoint pen_point;
		Object object;
		DList cpo_support_atoms = null;
		boolean tell = false;

		HashSet returnObjects = new HashSet();

		Iterator atom_iterator = atom_hs.iterator();
		while (atom_iterator.hasNext()) {
			object = atom_iterator.next();
			// Objects that are not IBoundingBox are never returned.
			if (object instanceof IBoundingBox) {
				IBoundingBox ibb = (IBoundingBox) object;
				if (select_polygon.polygonEnclosesBBox_p(ibb.getBoundingBox())) {
					returnObjects.add(ibb);
					if (tell)
						DebugOutput.println("ok ibbox");
				} else {
					// a cheap test to discard the trivial rejects
					if (((PPDRoot) ibb).isPartlyIn(select_polygon.getBoundingBox()) != 0) {
						if (ibb instanceof PenStroke) {
							pen_path = ((PenStroke) ibb).getPenPath();

							Enumeration iterator2 = pen_path.elements();
							int number_pts_in = 0;
							int number_pts_out = 0;
							while (iterator2.hasMoreElements()) {
								if (select_polygon
										.polygonEnclosesPoint_p((PenPoint) iterator2
												.nextElement())) {
									number_pts_in++;
								} else {
									number_pts_out++;
								}
							}
							if (tell) {
								DebugOutput.println("num_pts_in: " + number_pts_in + " num_pts_out: " +   
										   number_pts_out ); 
							}
							// With no points outside, the fraction is 1 and passes. An empty
							// path gives 0/0, which is NaN and fails the comparison.
							if ((double) number_pts_in / (double) (number_pts_in + number_pts_out) > m_inside_points_to_be_considered_enclosed_threshold ) {
								returnObjects.add(ibb);
							}
						} // end if (object instanceof PenStroke)
						else if (ibb instanceof PenDot) {
							pen_point = ((PenDot) ibb).getPenPoint();
							if (select_polygon.polygonEnclosesPoint_p(pen_point)) {
								returnObjects.add(ibb);
							}
						} else if (ibb instanceof ICutCopy) {
							// ICutCopy objects are accepted on bounding-box overlap alone.
							returnObjects.add(ibb);
						} else if (ibb instanceof PolygonGraphicObject) {
							PolygonGraphicObject pgo = (PolygonGraphicObject) ibb;
							if (select_polygon.polygonEnclosesPath_p(pgo
									.getPolygon())) {
								returnObjects.add(pgo);
							}
						} else if (ibb instanceof PolylineGraphicObject) {
							PolylineGraphicObject plgo = (PolylineGraphicObject) ibb;
							if (select_polygon.polygonEnclosesPath_p(plgo
									.getPath())) {
								returnObjects.add(plgo);
							}
						}
						else if (ibb instanceof GraphicObject) {
							/* Other GraphicObject instances are not returned. */
						} else {
							if (tell)
								DebugOutput.println(" failed to get accepted");

						}
					}
				}
			}
		}
		return returnObjects;
	}
	
	public Point m_last_tap_point = null; 
	/**
	 * Taps within this distance of the previous tap cycle the same object's options; farther taps
	 * add a new object. Static, so shared by all instances.
	 */
	public static double m_repeat_tap_distance_tolerance = 12.0 ; 
	public static RufObject m_last_nearby_object; 
	public DList m_previously_selected_objects = new DList();
	
	
	// -----------------------

	/**
	 * Returns DList of objects selected by Tap at given selection_tap_point,
	 * or null if nothing is under the tap point.
	 * 
	 * 
	 * @param selection_tap_point
	 * @return DList
	 */
	public DList selectTap(Point selection_tap_point, 
							boolean b_last_operation_was_select_objects) {
		DList group_selections = new DList(); 
		RufConcreteObject nearby_object;
		DebugOutput.println("selectTap point: " + selection_tap_point.getPrintString() + 
									  " b_last_operation_was_select_objects: " + b_last_operation_was_select_objects );	
		/*
		 * Get the object under the tap among the current primary objects. If
		 * tap is over nothing, we are just being told to reset.
		 */
		nearby_object = getObjectUnderPoint(selection_tap_point, 
										m_ss05_controller.getPrimaryObjects());
		// Static field: shared by every recognizer and overwritten on each tap, including with
		// null.
		m_last_nearby_object = nearby_object; 
		if (nearby_object != null) {
			DebugOutput.println("selectTap finds nearby object: " + nearby_object.toString() );	
		} else {
			DebugOutput.println("selectTap finds null nearby object: ");	
		}
		
		
		// A tap on empty space forgets the previous tap and the remembered selection, and returns
		// null rather than an empty list.
		if (nearby_object == null) {
			/* Tap clear */
			DebugOutput.println("Tap Clear ------------------------------------------------------------" );
			/* Adjust RufObject state. */
			m_last_tap_point = null; 
			m_previously_selected_objects = new DList(); 
			return null; 
		}
		else if (! b_last_operation_was_select_objects )	{	
			/* Tap new */
			DebugOutput.println("Tap new" );
			// Resetting the index makes a fresh selection start again from the object's first
			// option.
			nearby_object.resetCurrentSelectionIndex();
			group_selections = nearby_object.getNextSelectionOption();
			m_previously_selected_objects = new DList(); // empty
			m_last_tap_point = selection_tap_point; 
		}
		else{ // ( b_last_operation_was_select_objects)
			/*
			 * If there is no last tap or the new tap is away from the last
			 * one, add to the current selection; otherwise cycle through the
			 * selection options of the tapped object.
			 */
			if (m_last_tap_point == null || 
					(Geometry.twoPointDistance(selection_tap_point, 
											   m_last_tap_point ) 
												> m_repeat_tap_distance_tolerance) 
												)	{
				/* Tap add */
				DebugOutput.println("Tap add" );
				// The clone fixes the base set, so later changes to the controller's selection do
				// not alter it.
				m_previously_selected_objects = (DList)
									m_ss05_controller.getSelectedObjects().clone(); 
				
				DebugOutput.println("new m_previously_selected_objects : ");	
				Util.printRawList(m_previously_selected_objects); 
				nearby_object.resetCurrentSelectionIndex();
				group_selections = nearby_object.getNextSelectionOption();
				group_selections = Util.setUnion(m_previously_selected_objects, 
												 group_selections); 
				// Only an add moves the reference point. Cycling keeps it, so repeated taps stay
				// in cycle mode while they remain within the tolerance of the tap that added.
				m_last_tap_point = selection_tap_point; 
			}
			else {
				/* tap cycle */
				DebugOutput.println("Tap repeat cycle" );
				// No index reset here, so each repeat tap advances to the next option of the same
				// object. That option is merged with the selection as it stood at the add.
				group_selections = nearby_object.getNextSelectionOption();
				group_selections = Util.setUnion(m_previously_selected_objects, 
												 group_selections); 
			}
		}
		if (group_selections == null) {
			DebugOutput.println("selectTap returning group_selections null" );	
		}
		else {
			DebugOutput.println("selectTap returning group_selections size " + group_selections.size() );
			if (group_selections.size() == 0) {
				DebugOutput.println(
						"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXlooks like tap has deselected everything" );	
			}
		}
		return group_selections;
	} // end selectTap


	/**
	 * Given candidate_object_list, a DList of IBoundingBox instances, returns
	 * the closest object within select distance of the tap point, or else a
	 * selectable BitmapObject with a non-transparent highlight pixel at the
	 * tap point.
	 * 
	 * @param tap_point
	 * @param candidate_object_list
	 * @return RufConcreteObject
	 */

	public RufConcreteObject getObjectUnderPoint(Point tap_point,
			DList candidate_object_list) {
		IBoundingBox best_ibb = null;
		float this_distance;
		// Sentinel larger than any select distance, so the first qualifying object always wins. On
		// equal distances the earlier object is kept.
		float best_distance = 1000000;
		BitmapObject bo_under_tap = null;
		Bitmap bitmap;
		Image jigl_image;
		float ul_x = 0.0f;
		float ul_y = 0.0f;
		float lr_x = 0.0f;
		float lr_y = 0.0f;
		float tap_x = tap_point.getXf();
		float tap_y = tap_point.getYf();
		if (candidate_object_list == null) {
			return null;
		}
		Enumeration iterator = candidate_object_list.elements();
		while (iterator.hasMoreElements()) {
			IBoundingBox ibb = (IBoundingBox) iterator.nextElement();
			// This bounding-box cut uses the ink distance for every type. The wider graphic-object
			// distances below therefore only matter when an object's own distance exceeds its box
			// distance.
			if (ibb.getBoundingBox().distanceTo((int) tap_x, (int) tap_y) > ms_f_INKSCRIBESELECTDISTANCE) {
				continue;
			} else if (ibb instanceof BitmapObject
					&& (!(ibb instanceof TextStringBitmapObject))) {
				BitmapObject bo = (BitmapObject) ibb;
				// Bitmaps flagged as not self-selectable are ignored entirely.
				if (!bo.m_self_selectable_p) {
					continue;
				}
				bitmap = bo.getBitmap();
				ul_x = bitmap.getHighlightBoundingBoxUpperLeftX();
				ul_y = bitmap.getHighlightBoundingBoxUpperLeftY();
				// Minus 1 makes the lower-right corner the last pixel inside the highlight box.
				lr_x = bitmap.getHighlightBoundingBoxLowerRightX() - 1;
				lr_y = bitmap.getHighlightBoundingBoxLowerRightY() - 1;
				if (Geometry.rectContainsPoint(ul_x, ul_y, lr_x, lr_y, tap_x,
						tap_y)) {
					jigl_image = bitmap.getJiglHighlightImage();
					// Alpha is sampled at the tap's offset from the highlight's upper-left corner;
					// only a non-transparent pixel counts as a hit.
					if (((AlphaColorImage2) jigl_image).getAlpha(
							(int) (tap_x - ul_x), (int) (tap_y - ul_y)) != 0) {
						// A later matching bitmap replaces an earlier one.
						bo_under_tap = bo;
						continue;
					}
				}
				continue;
			} else {
				this_distance = ibb.distanceTo((int) tap_x, (int) tap_y);
				if ((((ibb instanceof StringGraphicObject) && (this_distance < ms_f_STRING_GRAPHIC_OBJECT_INKSCRIBESELECTDISTANCE)) ||
						((ibb instanceof GraphicObject) && (this_distance < ms_f_GRAPHIC_OBJECT_INKSCRIBESELECTDISTANCE)) ||
						(this_distance < ms_f_INKSCRIBESELECTDISTANCE)) && (this_distance < best_distance)){
					best_distance = this_distance;
					best_ibb = ibb;
					continue;
				} else {
					continue;
				}
			}
		}
		// Bitmaps never compete on distance: one is returned only when no other object qualified.
		if (best_ibb == null) {
			/* Return tap on bitmap if there is one. */
			return bo_under_tap;
		} else {
			return (RufConcreteObject) best_ibb;
		}
	}

	// -----------------------------------------------------------------------
	// //////////
	/**
	 * Returns DList of atoms scratched out by the given path.
	 * 
	 * @param scratchout_path
	 * @return DList
	 */
	public DList scratchOut(PenPath scratchout_path) {

		/*
		 * Get convex hull of scratchout_path.
		 */
		Polygon scratchout_path_convex_hull = Geometry
				.figureConvexHullOfPoints(scratchout_path.getPointList());

		/*
		 * Get the intersecting objects and filter according to their relative
		 * size to the area of the convex hull of the scratchout_path.
		 */
		DList atoms_intersecting_scratchout_path = getAtomsIntersectingPolygon(scratchout_path_convex_hull);

		int path_convex_hull_width = (int) scratchout_path_convex_hull.getBBox()
				.getWidth();
		int path_convex_hull_height = (int) scratchout_path_convex_hull
				.getBBox().getHeight();

		// The upper area bound is twice the hull's box area. A 40 by 20 hull, truncated to int,
		// allows objects up to 1600. Only the first list of the result is kept.
		DList[] filter_result = BoundingBox.filterIBBoxesByArea(
				atoms_intersecting_scratchout_path, 0.0f,
				path_convex_hull_width * path_convex_hull_height * 2.0f);
		atoms_intersecting_scratchout_path = filter_result[0];
		
		DebugOutput.println("atoms_intersecting: " +  atoms_intersecting_scratchout_path.size() );
		Util.printRawList(atoms_intersecting_scratchout_path);

		/*
		 * Get the RufObjects supported upward recursively by the intersecting
		 * objects.
		 */
		HashSet partially_supported_ros = RufObject
				.gatherROsSupportedByRufObjectsUpwardRecursively(atoms_intersecting_scratchout_path);

		// The intersecting atoms themselves join the set, so they are candidates alongside the
		// objects they support.
		partially_supported_ros.addAll(Util
				.dListToHashSet(atoms_intersecting_scratchout_path));


		/* Screen out composite RufObjects. */
		HashSet deletable_type_ros = new HashSet();
		Iterator ro_iterator = partially_supported_ros.iterator();
		RufObject ro;
		while (ro_iterator.hasNext()) {
			ro = (RufObject) ro_iterator.next();
			// Only atomic RufObjects are kept; composites are dropped before their support atoms
			// are collected.
			if (ro.getIsAtomic()) {
				deletable_type_ros.add(ro);
			}
		}

		/*
		 * Get the RufObject supported RufObject atoms supported by the above
		 * RufObjects.
		 */

		DList selected_atoms = Util.hashSetToDList(RufObject
				.collectROsSupportAtoms(deletable_type_ros));
		DebugOutput.println("selected_atoms:");
		return selected_atoms;
	}
	
	// -----------------------------------------------------------------------
	/**
	 * Get all primary objects currently in the canvas that intersect with the
	 * given test_polygon.
	 */
	
	public DList getAtomsIntersectingPolygon(Polygon test_polygon) {
		Object object;
		PenPath pen_path;
		DList return_objects = new DList();
		Enumeration iterator = m_ss05_controller.getPrimaryObjects()
				.elements();
		while (iterator.hasMoreElements()) {
			object = iterator.nextElement();
			if (object instanceof PenStroke) {
				pen_path = ((PenStroke) object).getPenPath();
				IBoundingBox ibb = (IBoundingBox) object;
				/* Get the intersection of the two convex polygons. */
				Polygon ibb_polygon = new Polygon(ibb);
				// The box intersection is a cheap pre-test. The stroke is kept only if its path
				// itself crosses the polygon.
				Polygon intersection = Polygon.intersectConvexPolygons(
						test_polygon, ibb_polygon);
				if (intersection == null) {
					continue;
				} else {
					if (test_polygon.polygonIntersectsPath_p(pen_path)) {
						return_objects.add(object);
						continue;
					} else {
						continue;
					}
				}
			} else if (object instanceof PolygonGraphicObject) {
				PolygonGraphicObject pgo = (PolygonGraphicObject) object;
				if (test_polygon.polygonIntersectsPath_p(pgo.getPolygon())) {
					return_objects.add(object);
				} else {
					continue;
				}
			} else if (object instanceof PenDot) {
				PenPoint pen_point = ((PenDot) object).getPenPoint();
				if (test_polygon.polygonEnclosesPoint_p(pen_point)) {
					return_objects.add(object);
				}
			} else if (object instanceof IBoundingBox) {
				// The generic IBoundingBox branch must stay last. Placed earlier, it would replace
				// the path and point tests above with a box test.
				IBoundingBox ibb = (IBoundingBox) object;
				/* Get the intersection of the two convex polygons. */
				Polygon ibb_polygon = new Polygon(ibb);
				Polygon intersection = Polygon.intersectConvexPolygons(
						test_polygon, ibb_polygon);
				if (intersection != null) {
					return_objects.add(object);
				}
			}
		}
		return return_objects;
	}

	// -----------------------------------------------------------------------
	// //////////
	/**
	 * Not implemented; always returns null.
	 */
	public PenPath[] affineTransform(int[] stroke_ids, float[] transform_matrix) {
		return null;
	}

	// -----------------------------------------------------------------------
	// //////////
	/**
	 * Not implemented; always returns 0.
	 * 
	 * @param ppd_ids
	 * @param formalized_text
	 * @return int
	 */
	public int setFormalizedText(int[] ppd_ids, String formalized_text) {
		return 0;
	}

	// // --------------------------------------------
	/** For debugging. */
	public static boolean m_tell_preinterpret = false;

	public static void setTellPreinterpret(boolean val) {
		m_tell_preinterpret = val;
	}

	// ////////////// start of program interpretation methods

	/** Contains PenStroke instances to be interpreted next. */
	public DList m_ipsod_interpretation_queue = new DList();

	/**
	 * Add PenStroke to the queue of PenStroke instances to be interpreted.
	 * 
	 */
	public void addIPSODToInterpretationQueue(IPenStrokeOrDot ipsod) {
		m_ipsod_interpretation_queue.add(ipsod);
	}

	/** 
  Replaces the interpretation queue with a copy of the given list.
 **/
	public void setInterpretationQueue(DList list) {
		m_ipsod_interpretation_queue = (DList) list.clone();
	}

	public DList m_all_ipsods_history_queue = new DList();

	public void clearAllIpsodsHistoryQueue() {
		m_all_ipsods_history_queue = new DList();
	}

	/**
	 * Puts each queued PenStroke/PenDot in the output queue, moves them to the
	 * history queue and empties the interpretation queue. For PenDot
	 * instances, adds self and "null" RufObject instances to their list of
	 * selectables.
	 */
	public void preInterpretIPSODsInQueue() {
		// Clean-up runs first, so the list iterated below is the cleaned list, not the one strokes
		// were added to.
		m_ipsod_interpretation_queue = cleanUpIPSODsPenPaths(m_ipsod_interpretation_queue);

		IPenStrokeOrDot ipsod;
		Enumeration iterator = m_ipsod_interpretation_queue.elements();
		while (iterator.hasMoreElements()) {
			ipsod = (IPenStrokeOrDot) iterator.nextElement();
			if (ipsod instanceof PenDot) {
				// PenDots get the null RufObject and themselves as selectables, the same pair that
				// strokes get.
				putPenDotInOutputStrokeQueue((PenDot) ipsod);
				((PenDot) ipsod).addSelectable(RufObject.m_null_ruf_object);
				((PenDot) ipsod).addSelectable((RufObject)ipsod);
			} else {
				// Strokes on this path are always output whole; no corner breakup happens here.
				preInterpretPenStrokeInQueueNoBreakup((PenStroke) ipsod);
				
			}
		}

		// History receives the cleaned list. The fresh list assigned below leaves those history
		// entries untouched.
		m_all_ipsods_history_queue = Util.nappend(m_all_ipsods_history_queue,
				m_ipsod_interpretation_queue);
		m_ipsod_interpretation_queue = new DList();

		// Clears the flag set in preInterpretPenPathsInInputQueue(); this also runs when the queue
		// was empty.
		setRunningStatusFlag(false);
	}

	/**
	 * Turn amount threshold above which a stroke is not broken up at its
	 * corners.
	 */
	public static float m_curve_turn_amount_threshold_for_cursive = 20.0f;

	/**
	 * A PenStroke that turns more than the cursive threshold or could be a
	 * scratchout gesture is output whole and tagged as interpreted; any other
	 * stroke is broken up at its corners and the pieces are output instead.
	 */
	public void preInterpretPenStrokeInQueue(PenStroke ps) {
		DList primary_objects = new DList();
		DList ps_list;

		{
			float turn_amount = ps.getTurnAmount();
			if (turn_amount > m_curve_turn_amount_threshold_for_cursive
					|| ps.getPenPath().penPathCouldBeScratchoutGesture()) {
				// Status 2 marks a stroke output whole; broken-up pieces below do not get it.
				ps.setInterpretationStatus(PenStroke.TEXT_ELEMENT);
				ps_list = new DList();
				ps_list.add(ps);
				putPenStrokesInOutputStrokeQueue(ps, ps_list);
				/*
				 * TBD Put pen strokes in isOrHasAsPart group with orig. ps
				 * elt.
				 */
				ps.addSelectable(RufObject.m_null_ruf_object);
				ps.addSelectable(ps);
			} else {
				/*
				 * Any other, non-scratchout non-cursive stroke may be broken
				 * up.
				 */
				ps_list = ps.breakUpPenStrokeAtCorners();

				// The pieces take ps's place between its neighbours; ps's own links are left as
				// they were.
				swapOutPenStrokeReplaceWithBrokenUpStrokes(ps, ps_list);

				putPenStrokesInOutputStrokeQueue(ps, ps_list);
				RufObject.addSelectableToROs(RufObject.m_null_ruf_object,
						ps_list);
				// Each piece gets the null RufObject, then itself, as selectables, the same pair
				// unbroken strokes get.
				RufObject.addSelvesToROsSelectables(ps_list);				
			}
		}
	} // end void preInterpretPenStrokeInQueue(PenStroke ps) {
	
	
	/**
	 * Outputs the PenStroke whole, without breaking it up, and adds self and
	 * "null" RufObject instances to its list of selectables.
	 *
	 */
	public void preInterpretPenStrokeInQueueNoBreakup(PenStroke ps) {
		DList primary_objects = new DList();
		DList ps_list = new DList();
		ps_list.add(ps);
		putPenStrokesInOutputStrokeQueue(ps, ps_list);
	
		
		ps.addSelectable(RufObject.m_null_ruf_object);
		ps.addSelectable(ps);
	}



	/**
	 * Links the first and last elements of ps_list into the drawing sequence
	 * in place of ps.
	 * @param ps_list
	 */
	public void swapOutPenStrokeReplaceWithBrokenUpStrokes(PenStroke ps,
			DList ps_list) {

		/*
		 * Chain up the list of new PenStroke instances to the previous
		 * and the following PenStroke or PenDot instance.
		 */
		if (ps_list.size() > 0) {
			// Reached only with at least one piece; an empty list leaves the chain unchanged. A
			// single piece is both first and last.
			IPenStrokeOrDot ps_list_first = (IPenStrokeOrDot) ps_list.at(0);
			IPenStrokeOrDot ps_list_last = (IPenStrokeOrDot) ps_list
					.at(ps_list.size() - 1);
			IPenStrokeOrDot previous_ipsod = ps
					.getPreviousPenStrokeOrDot();
			IPenStrokeOrDot following_ipsod = ps
					.getFollowingPenStrokeOrDot();
			if (previous_ipsod != null) {
				previous_ipsod.setFollowingPenStrokeOrDot(ps_list_first);
				ps_list_first.setPreviousPenStrokeOrDot(previous_ipsod);
			}
			if (following_ipsod != null) {
				following_ipsod.setPreviousPenStrokeOrDot(ps_list_last);
				ps_list_last.setFollowingPenStrokeOrDot(following_ipsod);
			}
			if (m_last_accepted_pen_stroke_or_dot == ps) {
				m_last_accepted_pen_stroke_or_dot = ps_list_last;
			}
		}
	}

	/**
	 * Cleans up the pen paths of the given PenStroke/PenDot list.
	 * 
	 * @param ipsod_list
	 */
	public static DList cleanUpIPSODsPenPaths(DList ipsod_list) {
		// The 10.0f is a literal, not MIN_INTERPOINT_DISTANCE, so changing that constant does not
		// change this call.
		return PenStroke.cleanUpIPSODsPenPaths(ipsod_list,
				10.0f);
	}
		
} // end class XScribeRecognizer

// //////////////////////////////////////////////////////////////////////
