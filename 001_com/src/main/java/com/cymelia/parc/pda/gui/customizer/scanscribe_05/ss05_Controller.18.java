package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.xscribe.StrokeQueue;
import com.cymelia.parc.pda.applications.xscribe.XScribeRecognizer;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddObjectsOperation;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.IPenStrokeOrDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolygonGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolylineGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

public class ss05_Controller extends Controller implements ITextEntryRecipient {

    public InteractionPane m_interaction_pane;
    public XScribeRecognizer m_xs_recognizer;

    /** raw pen paths waiting for recognition */
    public StrokeQueue m_raw_stroke_queue;
    /** strokes recognized from the raw pen paths */
    public StrokeQueue m_finished_stroke_queue;
    /**
     * Maps the Integer id of each raw pen path to the path, for paths still on the canvas.
     */
    public Hashtable m_ppdid_to_raw_penpath_hashtable;

	///////// PPD storage and access

    /** The list of primary objects.
     */
    public DList m_dl_primary_object_list = null;


	//////// object selection
    public DList m_dl_selected_objects_list = new DList();


    ////////// operation and editing
    public ss05_UndoEditAdmin m_UndoEditAdmin_myEditManager;

    public PenPath m_last_accepted_pen_path;
    public PenPath m_previous_to_last_accepted_pen_path;
    public PenStroke m_last_accepted_pen_stroke;
    public PenStroke m_previous_to_last_accepted_pen_stroke;

    /** the last closed pen path, if any
     */
    public PenPath m_last_closed_pen_path = null;
    public PenStroke m_last_possible_scratchout_pen_stroke = null;
    /** the last enclosure polygon
     */
    public Polygon m_last_selection_polygon = null;

    /** The mouse drawing stroke currently being drawn.
     */
	public PenPath m_draw_path;

    public long m_time_of_last_draw_point;
    /**
     * Scratchout needs a pen-up gap strictly longer than this, 600 ms by default.
     */
    public long m_min_pen_up_millis_before_scratchout = 600L;
    public static long m_min_pen_up_millis_before_encircling;

    public boolean m_last_operation_was_select_objects = false;
    public Path m_last_draw_path;


    // recognition

    // classifies a finished pen path: 100 = ink stroke, 101 = possible selection, 110 = scratchout
    public int analyzePenPathAsStroke( PenPath draw_path )
    {
        draw_path.getCentroid();

        // Pen-up gap is the start of this path minus the stop of the one analyzed before it. For
        // the first path the reference time is still 0, so the gap equals the start time and
        // passes both timing tests.
        long pen_up_time_before_this_draw_path = draw_path.getStartTime() - m_time_of_last_draw_point;

        m_last_draw_path = draw_path;
        // The reference time moves forward for every analyzed path, whatever it is classified as,
        // so the next gap is measured from this path.
        m_time_of_last_draw_point = draw_path.getStopTime();
        // we are going to treat it as a stroke
        m_interaction_pane.removeDisplayObject(draw_path);

        if ( pen_up_time_before_this_draw_path > m_min_pen_up_millis_before_scratchout && draw_path.size()>10 && draw_path.penPathCouldBeScratchoutGesture() ) {
            // find objects in area
            Polygon draw_path_convex_hull = Geometry.figureConvexHullOfPoints( draw_path.getPointList() );
            DList objects_covered_by_possible_scratchout = getPrimaryObjectsIntersectingPolygon( draw_path_convex_hull );
            int path_convex_hull_width = (int) draw_path_convex_hull.getBBox().getWidth();
            int path_convex_hull_height = (int) draw_path_convex_hull.getBBox().getHeight();
            // The area limit is twice the hull's bounding-box area. For a hull box of 50 by 20 the
            // limit is 2000. Only the first list returned replaces the candidates.
            DList[] filter_result = BoundingBox.filterIBBoxesByArea( objects_covered_by_possible_scratchout, 0.0f, path_convex_hull_width * path_convex_hull_height * 2.0f );
            objects_covered_by_possible_scratchout = filter_result[0];
            DebugOutput.println("objects covered: "+objects_covered_by_possible_scratchout.size());

            // Queued raw strokes are checked only when no primary object survived the area filter.
            if ( objects_covered_by_possible_scratchout.size() == 0 && m_raw_stroke_queue.hasObjects() ) {
                // perhaps this gesture is covering unrecognized pen strokes
                // that are still waiting in the raw stroke queue
                DList raw_stroke_queue_objects  = m_raw_stroke_queue.getAllObjects();
                objects_covered_by_possible_scratchout = getObjectsIntersectingPolygon( draw_path_convex_hull, raw_stroke_queue_objects );
            }

            if ( objects_covered_by_possible_scratchout.size() > 0 ) {
              // we are probably scratching to delete
              // promote aggregated strokes

              m_xs_recognizer.preInterpretPenPathsInInputQueue();
              replaceBrokenUpStrokesOnCanvas();

              // recognize the pen path as a scratchout gesture against this new, more complete list of objects
              PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance( 10.0f );
              // Giving the filled path its own id as parent id makes it look up to itself in
              // m_ppdid_to_raw_penpath_hashtable, where tentativelyAcceptPenPathAsInk stores paths
              // under getId(). replaceBrokenUpStrokesOnCanvas relies on that lookup to find and
              // remove the raw path behind each finished stroke.
              filled_path.setParentPathId( filled_path.getId() ); // to make it look like it isn't derived from anything

              DList newly_selected_objects = m_xs_recognizer.scratchOut( filled_path );

              PenStroke filled_path_penstroke = new PenStroke(filled_path);
              // scratchout, add self as its own selectable so that we can
              // withdraw scratchout operation as ink
              filled_path_penstroke.addSelectable( RufObject.m_null_ruf_object );
              filled_path_penstroke.addSelectable( filled_path_penstroke );
              // Kept so heyThatWasntADrawStrokeThatWasADeleteGesture can withdraw this stroke. It
              // is set even when the stroke turns out to be plain ink.
              m_last_possible_scratchout_pen_stroke = filled_path_penstroke;
             DebugOutput.println("Analyze as stroke replacing filled_path "+filled_path.toString()+" with filled_path_penstroke "+filled_path_penstroke.toString());

              removePrimaryObject( filled_path );

              // A null result means ink. The stroke is added directly, without entering the raw
              // stroke queue or updating the last accepted stroke.
              if (newly_selected_objects==null) {
                    DebugOutput.println("no objects under scratchout gesture, it must be a stroke");

                    // store it as a penstroke
                    addPrimaryObject( filled_path_penstroke );
                    m_interaction_pane.addDisplayObject( filled_path_penstroke );
                    m_last_operation_was_select_objects = false;

                      return 100; // stroke
              } else { // scratch out
                  // set as selection objects,
                  // and invite the user to scratch again to delete

                  DebugOutput.println( "selected object IDs for scratchout: ");

                  // add path to strokes but do NOT put it in the recognizer queue,
                  // since in this case it is a selection.
                  tentativelyAcceptPenStrokeAsInk( filled_path_penstroke );

                  // make the selected objects selectable themselves
                  RufObject.setROsSelfSelectable( newly_selected_objects, true  );
                  addSelectedObjects( newly_selected_objects );
                  // The scratch stroke joins the selection next to the covered objects.
                  // heyThatWasntADrawStrokeThatWasADeleteGesture takes it out of the selection
                  // again before cutting.
                  addSelectedObject( filled_path_penstroke );

                  refreshSelectedObjectsViewObjects();
                  setToolbarPropertiesForSelectedItems();

                  showBringUpCommandsPopupMenuForSelectedObjects();
                  return 110; // scratchout
              }
            } else {
                DebugOutput.println( "draw_path "+draw_path.toString()+" could be a scratchout gesture but doesn't cover any objects" );
            }
        }

        // Open paths are always ink. Any current selection is dropped first.
        if ( ! draw_path.penPathAppearsClosed() ) {
            // we are probably drawing to draw with no possibility of selection
              if ( m_dl_selected_objects_list.size()>0 ) {
                  DebugOutput.println("deselectAll C");

                  deselectAll();
                  refreshSelectedObjectsViewObjects();
                  setToolbarPropertiesForSelectedItems();
                  unShowBringUpCommandsPopupMenu();
             }
            PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance( 10.0f );
            filled_path.setParentPathId( filled_path.getId() ); // to make it look like it isn't derived from anything

            tentativelyAcceptPenPathAsInk( filled_path, true );
            return 100; // stroke handled
        }

        // if the area/perimeter ratio makes no sense for a selection
        if ( !draw_path.areaPerimeterRatioOkForEnclosure( ) ) {
            PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance( 10.0f );
            filled_path.setParentPathId( filled_path.getId() ); // to make it look like it isn't derived from anything

            tentativelyAcceptPenPathAsInk( filled_path, true );
            return 100; // stroke handled
        }

        /////////////////////////////////////
        // otherwise the path appears to be a closed area
        ///////////////////////////////////////

        // ensure that it wasn't simply too soon after the last stroke
        if ( pen_up_time_before_this_draw_path < m_min_pen_up_millis_before_encircling ) {
            DebugOutput.println("rejected encircling too soon after last draw "+pen_up_time_before_this_draw_path);
            PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance( 10.0f );
            filled_path.setParentPathId( filled_path.getId() );
            tentativelyAcceptPenPathAsInk( filled_path, true );
            return 100; // strokehandled
        }

        // otherwise we might be selecting objects;
        // promote aggregated strokes first so they can be enclosed
        m_xs_recognizer.preInterpretPenPathsInInputQueue();
        replaceBrokenUpStrokesOnCanvas();

            PenPath filled_draw_path = draw_path.fillGapsToEnsureMinPointDistance( 10.0f );
            filled_draw_path.setParentPathId( filled_draw_path.getId() ); // to make it look like it isn't derived from anything

        // The selection polygon is built from the unfilled draw path. The filled copy is the one
        // kept as ink.
        Polygon selection_polygon = getSelectionPolygonFromPath(draw_path);
        DList possibly_enclosed_objects = getPrimaryObjectsIntersectingPolygon( selection_polygon );

        if (possibly_enclosed_objects.size()==0) {

            if ( m_dl_selected_objects_list.size()>0 ) {
                  DebugOutput.println("deselectAll D");

                deselectAll();
                refreshSelectedObjectsViewObjects();
    	          setToolbarPropertiesForSelectedItems();
                unShowBringUpCommandsPopupMenu();
            }

          tentativelyAcceptPenPathAsInk( filled_draw_path, true );

          DebugOutput.println( "closed stroke, nothing selected" );
              return 100; // drawn to no selection
        }

        // With nothing selected yet, a closed path that overlaps objects is kept as ink but
        // remembered, so it can later be turned into a selection.
        if (getSelectedObjects().size()==0) {

          tentativelyAcceptPenPathAsInk(  filled_draw_path, false );

            DebugOutput.println("possibly_enclosed_objects:");
            Util.printRawList(possibly_enclosed_objects);

		        // These two fields are what heyThatWasntADrawStrokeThatWasASelectionGesture
		        // withdraws and selects with. They stay set until the next 101 result overwrites
		        // them.
		        m_last_closed_pen_path = filled_draw_path;
            m_last_selection_polygon = selection_polygon;

            setLocForSelectChoiceButton(filled_draw_path);

            return 101; // possible selection
        }

        // Right after a selection, another enclosing stroke extends the selection. In this branch
        // the path is neither kept as ink nor remembered, although 100 is returned.
        if ( m_last_operation_was_select_objects ) {
            // then possibly this stroke was intended to change the current selection

            // get list of objects we overlap with but are not already selected
            DList split_ops_list = new DList();
            // The one-element array is an out parameter for a mask bitmap. Its result is not used
            // here.
            Bitmap[] mask_bitmap_passer = new Bitmap[1];
            DList newly_selected_objects = selectCutAux( selection_polygon, split_ops_list, mask_bitmap_passer );
            addToLatestSplitOperations( split_ops_list );

            if (newly_selected_objects==null) {
               DebugOutput.println("newly_selected_objects is null");
            } else {
                RufObject.setROsSelfSelectable( newly_selected_objects, true  );
                addSelectedObjects( newly_selected_objects );

                refreshSelectedObjectsViewObjects();

                setToolbarPropertiesForSelectedItems();

                showBringUpCommandsPopupMenuForSelectedObjects();

                DebugOutput.println("calling createProvisional E");
                createProvisionalCompositeObjectForSelection();

           }

              return 100;
        }


        // deselect
          DebugOutput.println("deselectAll E");
        // A selection exists but the last step was not a selection, so the old selection is
        // dropped and this path becomes a new possible selection.
        deselectAll();
        refreshSelectedObjectsViewObjects();
        setToolbarPropertiesForSelectedItems();
        unShowBringUpCommandsPopupMenu();

        tentativelyAcceptPenPathAsInk( filled_draw_path, false );

        // these are later used when we make this a selection
        m_last_closed_pen_path = filled_draw_path;
        m_last_selection_polygon = selection_polygon;

        setLocForSelectChoiceButton(filled_draw_path);

        return 101; // possible selection
    }

    public void tentativelyAcceptPenPathAsInk( PenPath pen_path, boolean b_call_recognizer )
    {
        addPrimaryObject( pen_path );
        // the view mode is keyed by the path's color
        long color_as_mode = pen_path.getColor() & 0xffffff;
        m_interaction_pane.setViewSinglePerspectiveMode( pen_path, 0L, color_as_mode );
        m_interaction_pane.addDisplayObject( pen_path );

        m_previous_to_last_accepted_pen_path = m_last_accepted_pen_path;
        m_last_accepted_pen_path = pen_path;

        // queue the raw path for recognition
        m_raw_stroke_queue.addObject(pen_path);
        // Keys are the path ids, boxed as Integer. The withdraw handler removes by Integer.valueOf
        // of the same id.
        m_ppdid_to_raw_penpath_hashtable.put( pen_path.getId(), pen_path );

        m_last_operation_was_select_objects = false;
    }

    public void tentativelyAcceptPenStrokeAsInk( PenStroke pen_stroke )
    {
        addPrimaryObject( pen_stroke );
        m_interaction_pane.addDisplayObject( pen_stroke );

        m_previous_to_last_accepted_pen_stroke = m_last_accepted_pen_stroke;
        m_last_accepted_pen_stroke = pen_stroke;

        m_last_operation_was_select_objects = false;
    }

    /////////////////
    // handlers that withdraw the last stroke accepted as ink
    /////////////////

    public void heyThatWasntADrawStrokeThatWasASelectionGesture() {
        removeAnyDrawPathFromCanvas();
        // Precondition: a previous analysis must have returned 101. Otherwise
        // m_last_closed_pen_path is still null and this line throws.
        DebugOutput.println("hey withdrawing  last closed pen_path: "+m_last_closed_pen_path.toString()+" as ink");
        removePrimaryObject(m_last_closed_pen_path);
        m_interaction_pane.removeDisplayObject(m_last_closed_pen_path);
        // Removing the path from the raw queue keeps the recognizer from turning the withdrawn ink
        // into strokes.
        m_raw_stroke_queue.removeObject(m_last_closed_pen_path);  // stop pending recognizer jobs
        m_ppdid_to_raw_penpath_hashtable.remove( Integer.valueOf( m_last_closed_pen_path.getId() ) );

        // Only one step of history is kept. A second withdraw without a new accept restores the
        // same path again.
        m_last_accepted_pen_path = m_previous_to_last_accepted_pen_path;

        // selection

            // get list of objects we overlap with but are not already selected
            DList split_ops_list = new DList();
            Bitmap[] mask_bitmap_passer = new Bitmap[1];
            DList path_selected_objects = selectCutAux( m_last_selection_polygon, split_ops_list, mask_bitmap_passer );
            addToLatestSplitOperations( split_ops_list );

            if (path_selected_objects==null) {
               DebugOutput.println("path_selected objects is null");
            } else if (path_selected_objects.size()==0) {
               DebugOutput.println("path_selected objects is size 0");
            } else {
             addSelectedObjects( path_selected_objects );
             RufObject.setROsSelfSelectable( path_selected_objects, true  );

       	         refreshSelectedObjectsViewObjects();
	             setToolbarPropertiesForSelectedItems();

               DebugOutput.println("calling createProvisional F");
               createProvisionalCompositeObjectForSelection();
            }

          // The selection flag is true only when something ended up selected, so the next
          // enclosing stroke extends the selection only in that case.
          if ( m_dl_selected_objects_list.size()>0 ) {
              showBringUpCommandsPopupMenuForSelectedObjects();
              m_last_operation_was_select_objects = true;
         } else {
              m_last_operation_was_select_objects = false;
         }
    }

    public void heyThatWasntADrawStrokeThatWasADeleteGesture() {

        // Precondition: a previous analysis took the scratchout path. Otherwise
        // m_last_possible_scratchout_pen_stroke is null and this line throws.
        DebugOutput.println("hey withdrawing  last possible scratchout pen_path: "+m_last_possible_scratchout_pen_stroke.toString()+" as ink");
        removeAnyDrawPathFromCanvas();

        removePrimaryObject(m_last_possible_scratchout_pen_stroke);
        m_interaction_pane.removeDisplayObject(m_last_possible_scratchout_pen_stroke);
        // Taking the gesture stroke out of the selection makes the cut remove only the objects it
        // covered.
        removeSelectedObject(m_last_possible_scratchout_pen_stroke);

        m_last_accepted_pen_stroke = m_previous_to_last_accepted_pen_stroke;

        DList selected_objects = getSelectedObjects(); // all selected objects

         DebugOutput.println(" cutting selected items: ");
         Util.printRawList( selected_objects );

        cutItems( selected_objects );
        m_last_operation_was_select_objects = false;
    }

    public void removeAnyDrawPathFromCanvas() {
        if ( m_draw_path != null ) {
             m_interaction_pane.removeDisplayObject( m_draw_path );
        }

        return;
    }

    public PPDRoot getObjectUnderPoint(Point tap_point, DList candidate_object_list)
    {
        // pick the nearest candidate within 8 units, first testing bounding boxes
        IBoundingBox best_ibb = null;
        float best_distance = 1000000.0f;

        // A null list yields null, the same as having no hit.
        if (candidate_object_list == null) return null;

        Enumeration iterator = candidate_object_list.elements();
        while (iterator.hasMoreElements())
        {
            IBoundingBox ibb = (IBoundingBox)iterator.nextElement();
            // The cheap bounding-box distance rejects far candidates before the exact distance is
            // computed.
            if (ibb.getBoundingBox().distanceTo((int)tap_point.getXf(), (int)tap_point.getYf()) > 8)
                continue;

            float this_distance = ibb.distanceTo((int)tap_point.getXf(), (int)tap_point.getYf());
            // The limit is strict: a distance of exactly 8 is not a hit. On ties the earlier
            // candidate wins.
            if (this_distance < 8 && this_distance < best_distance)
            {
                best_distance = this_distance;
                best_ibb = ibb;
            }
        }

        return (PPDRoot) best_ibb;
    }

    // replaces the raw pen paths on the canvas with the finished strokes recognized from them
    public void replaceBrokenUpStrokesOnCanvas() {

        DList raw_parents_already_removed = new DList();

        // each finished stroke is added through an add objects operation
        while (m_finished_stroke_queue.hasObjects()) {
            // The finished queue is drained completely on each call.
            IPenStrokeOrDot ipsod = (IPenStrokeOrDot) m_finished_stroke_queue.getNextObject();

            // Each promoted stroke is registered as an undoable add before it is placed on the
            // canvas.
            AddObjectsOperation add_objects_op = new AddObjectsOperation ((RufConcreteObject) ipsod, this);
            m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);

            addPrimaryObject( (PPDRoot) ipsod );
            m_interaction_pane.addDisplayObject( (PPDRoot) ipsod );

            // get the pen path corresponding to this stroke
            PenPath finished_pen_path = ipsod.getPenPath();

            int raw_parent_id = finished_pen_path.getParentPathId();
            PenPath raw_pen_path = (PenPath) m_ppdid_to_raw_penpath_hashtable.get(raw_parent_id);
            if ( raw_pen_path == null )
               DebugOutput.println(" problem, raw_pen_path for raw_parent_id "+raw_parent_id+" is null");

            // it could be identical for multiple finished penpaths, so store it in a list
            if ( !raw_parents_already_removed.contains(raw_pen_path)) {
                removePrimaryObject( raw_pen_path );
                m_interaction_pane.removeDisplayObject(raw_pen_path);
                raw_parents_already_removed.add(raw_pen_path);
            }
        }
    }


    public Polygon getSelectionPolygonFromPath(Path the_path) {
        // Pigtails are clipped first, then the ends are trimmed until the polygon no longer
        // crosses itself.
        Polygon selection_polygon = Polygon.getPolygonFromPathClipPigtails( the_path );
        selection_polygon = selection_polygon.clipBackEndsToMakePolygonNonSelfIntersecting();
        return selection_polygon;
    }


    protected DList m_DL_noSplit = new DList();
    protected DList m_DL_split = new DList();

    /** The list of objects enclosed by potential selection.
     *  Not thread safe: resets the split lists.
     */
    public DList getEnclosedObjects(Polygon select_polygon) {
        m_DL_noSplit = new DList();
        m_DL_split = new DList();
        // Thread priority is raised for the scan and restored in the finally block, even if the
        // scan throws.
        int i_currentPriority = Util.maxOutThisThreadPriority();

        try {
            DList returnObjects = new DList();

            Enumeration iterator = m_dl_primary_object_list.elements();

                   while(iterator.hasMoreElements()) {
                Object object = iterator.nextElement();
                if (object instanceof IBoundingBox) {
                    IBoundingBox ibb = (IBoundingBox) object;
                    // An enclosed bounding box admits an object of any type. Only such objects go
                    // into m_DL_noSplit.
                    if (select_polygon.polygonEnclosesBBox_p(ibb.getBoundingBox())) {
                        returnObjects.add(ibb);
                        m_DL_noSplit.add(ibb);
                    }
                    else if (((PPDRoot) ibb).isPartlyIn(select_polygon.getBoundingBox()) != 0) {
                            if ( ibb instanceof PenPath ) {

                                PenPath path = (PenPath) ibb;
                                // A path with no points keeps this flag true, so it is returned as
                                // enclosed.
                                boolean allPointsInside = true;
                                Enumeration iterator2 = path.elements();
                                while(iterator2.hasMoreElements()) {

                                    PenPoint point = (PenPoint) iterator2.nextElement();

                                    if (select_polygon.polygonEnclosesPoint_p(point)) {
                                        continue;
                                    } else {
                                        allPointsInside = false;
                                        break;
                                    }
                                }

                                if (allPointsInside) {
                                    returnObjects.add(path);
                               }
                              } else if ( (ibb instanceof PenPoint) ) {
                                 if ( select_polygon.polygonEnclosesPoint_p((PenPoint) ibb ) ) {
                                    returnObjects.add( ibb );
                               }
                         } else  if ( (ibb instanceof PolygonGraphicObject) ) {
                               PolygonGraphicObject pgo = (PolygonGraphicObject)ibb;
                             if ( select_polygon.polygonEnclosesPath_p(pgo.getPolygon()) )
                                  returnObjects.add( pgo  );
                          } else  if ( (ibb instanceof PolylineGraphicObject) ) {
                              PolylineGraphicObject plgo = (PolylineGraphicObject)ibb;
                             if ( select_polygon.polygonEnclosesPath_p(plgo.getPath()) )
                                  returnObjects.add( plgo  );
                          } else if ( ibb instanceof ICutCopy ) {
                             returnObjects.add( ibb  );
                        }
            }
        }
        }

        return returnObjects;
        } finally {
            Util.setThisThreadPriority(i_currentPriority);
        }
    }


    public DList getPrimaryObjectsIntersectingPolygon(Polygon test_polygon) {
	    return getObjectsIntersectingPolygon( test_polygon, m_dl_primary_object_list );
    }
    /**
     * Test order matters. Pen paths and polygon objects are checked against their own outline,
     * other bounding-box objects by their box, and objects without a box are skipped. The result
     * is a new list.
     */
    public DList getObjectsIntersectingPolygon(Polygon test_polygon, DList object_list) {

	    DList return_objects = new DList();

        Enumeration iterator = object_list.elements();
        while(iterator.hasMoreElements()) {
            Object object = iterator.nextElement();

            if (object instanceof PenPath) {
		        PenPath pen_path = (PenPath)object;
		        if ( test_polygon.polygonIntersectsPath_p(pen_path) ) {
		           return_objects.add( pen_path );
		        }
            } else if (object instanceof PolygonGraphicObject) {
                PolygonGraphicObject pgo = (PolygonGraphicObject)object;
                if ( test_polygon.polygonIntersectsPath_p( pgo.getPolygon() ) ) {
                    return_objects.add( object );
            }
            } else if (object instanceof IBoundingBox) {
                // other objects are tested by their bounding box
                BoundingBox bbox = ((IBoundingBox)object).getBoundingBox();
                Polygon ibb_polygon = new Polygon(bbox);
		        if ( Polygon.intersectConvexPolygons( test_polygon, ibb_polygon) != null ) {
		           return_objects.add( object );
            }
            }
        }

	    return return_objects;
    }


    /**
     * True only when a selected object lies strictly within 8 units of the point.
     */
    public boolean mousePressOnSelectedObject( float x, float y) {
        boolean yesPlease = true;

        // is there a selected object near this point
        Point point = new Point( x, y );
        PPDRoot nearby_object = getObjectUnderPoint(point, this.getSelectedObjects());
        DebugOutput.println("ss05_Controller.mousePressOnSelectedObject("+x+", "+y+"): "+nearby_object);
        DebugOutput.println("this.getSelectedObjects():");
        Util.printRawList(this.getSelectedObjects());

        if (nearby_object==null) {
            yesPlease = false;
        }

        return yesPlease;
    }

      ////////////////////////
    // selection choice popup
    ///////////////////////

    /** where the select choice button is shown
     */
    public Point m_loc_for_select_choice_button = new Point();

    public int m_pretty_narrow_selection_path_width = 60;

    public int m_select_popup_nudge_right_dist = 70;


    public static Image m_draggedin_image;
    public static Object m_stored_image;

    /////////////////////////////////////////////////////////////
    // ss05 welcome tour
    //////////////////////////////////////////////////////////////

    /** programmatic search prefix for the auto-displayed welcome tour
     */
    public final static String ms_welcome_page_prefix_string = "scanscribe-welcome-tour";
    /** the searchable filepath of the first welcome page to show on clean launch
     */
    public final static String ms_welcome_tour_page_1_filename = ms_welcome_page_prefix_string + "-1.svg";
    /** the directory holding the welcome tour pages
     */
    public final static String ms_welcome_page_dirpath = "com/cymelia/parc/pda/gui/customizer/scanscribe_05/welcome-tour";
    ///////
    public static String ms_ppd_jar_filename;
}
