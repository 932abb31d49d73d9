package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AbstractOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.RemoveCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.SplitObjectOperation;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.Enumeration;

public class ss05_Controller 
    extends Controller
    implements ITextEntryRecipient
{

    public InteractionPane m_interaction_pane;
    public DisplayPanel    m_display_panel;


    /**
     * Determines how a drag selects objects: 0 shows both the drag rectangle and the drag path,
     * 1 the drag rectangle only, 2 the drag path only.
     */
    public int m_drag_selection_option = 0;

    public int m_action_state;


    public DList m_dl_primary_object_list = null;

    public DList m_dl_selected_objects_list = new DList();

    public DList m_dl_overlay_object_list = new DList();

    /**
     * Its rectangle is a fixed unit rectangle at the origin; it only carries the marked bitmap so
     * the next push can reset that bitmap's view mode.
     */
    private class BitmapObjectMarker extends SimpleRectangleGraphicObject {

	protected BitmapObject m_bitmapObjectWeMark;

	protected BitmapObjectMarker( BitmapObject bitmapObjectWeMark )
	{
	    super( 0, 0, 1, 1 );
	    m_bitmapObjectWeMark =  bitmapObjectWeMark;
	}

    }

    private class PenStrokeMarker extends SimpleRectangleGraphicObject {

	protected PenStroke m_PenStrokeWeMark;

	protected PenStrokeMarker( PenStroke PenStrokeWeMark )
	{
	    super( 0, 0, 1, 1 );
	    m_PenStrokeWeMark =  PenStrokeWeMark;
	}

    }

    private class GraphicObjectMarker extends SimpleRectangleGraphicObject {

	protected GraphicObject m_GraphicObjectWeMark;

	protected GraphicObjectMarker( GraphicObject GraphicObjectWeMark )
	{
	    super( 0, 0, 1, 1 );
	    m_GraphicObjectWeMark =  GraphicObjectWeMark;
	}

    }
 

    public String m_str_text_entry_font_color;

    public void pushDisplayPanelDecorations() {

        //first, clean out the old overlay list
        Enumeration iterator = m_dl_overlay_object_list.elements();
	while ( iterator.hasMoreElements() ) {
	    PPDRoot vo = ( PPDRoot )iterator.nextElement();
	    if ( vo instanceof BitmapObjectMarker ) {
		m_interaction_pane.setViewPerspectiveMode( 
                    ( (BitmapObjectMarker )vo ).m_bitmapObjectWeMark,
                    0L,
                    0L );    
	    } else if ( vo instanceof PenStrokeMarker ) {
		m_interaction_pane.setViewPerspectiveMode( 
                    ( (PenStrokeMarker )vo ).m_PenStrokeWeMark,
                    0L,
                    0L );    
	    } else if ( vo instanceof GraphicObjectMarker ) {
		m_interaction_pane.setViewPerspectiveMode( 
                    ( (GraphicObjectMarker )vo ).m_GraphicObjectWeMark,
                    0L,
                    0L );    
	    } else {
		m_interaction_pane.removeDisplayObject( vo );
	    }
	}
        m_dl_overlay_object_list = new DList();

	iterator = m_dl_selected_objects_list.elements();
	while ( iterator.hasMoreElements() ) {
	    RufConcreteObject ro = ( RufConcreteObject )iterator.nextElement();

	    // Marked types get their view mode set to 0 and a marker that remembers them. Other
	    // selected objects go into the overlay list as they are, so the next push removes them
	    // from the display.
	    if ( ro instanceof BitmapObject ) {
		m_interaction_pane.setViewPerspectiveMode( ro, 0L, 0L );    
		m_dl_overlay_object_list.add( new BitmapObjectMarker(
                                                     ( BitmapObject )ro ) );
	    } else if ( ro instanceof PenStroke ) {
		m_interaction_pane.setViewPerspectiveMode( ro, 0L, 0L );    
		m_dl_overlay_object_list.add( new PenStrokeMarker(
                                                     ( PenStroke )ro ) );
	    } else if ( ro instanceof GraphicObject ) {
		m_interaction_pane.setViewPerspectiveMode( ro, 0L, 0L );    
		m_dl_overlay_object_list.add( new GraphicObjectMarker(
                                                     ( GraphicObject)ro ) );
	    } else {
		m_dl_overlay_object_list.add( ro );
	    }
        }

	//repaint and wait briefly until the display panel has painted at least once
	
	int repaint_tries = 0;

	m_display_panel.setPaintCount( 0 );
	m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	// setPaintCount(0) above means only a paint after this repaint request counts. The loop waits
	// at most about 1000 one-millisecond sleeps, and interruptions are ignored. On timeout the
	// printed count is 1001, because the failing test still increments it.
	while ( m_display_panel.getPaintCount() < 1
		&& repaint_tries++ < 1000 ) {
	    try {
		Thread.sleep( 1 );
	    } catch (Exception e) {}
        }
	System.out.println( "repaint_tries: "+repaint_tries );
    }

    public void popDisplayPanelDecorations() {
	refreshSelectedObjectsViewObjects();
    }


    public void bringSelectedItemsToFront() {

        DList disp = m_interaction_pane.getDisplayObjects();

	DList bring_to_front_list = new DList();
	RufConcreteObject rco;
	Enumeration iterator;

	// Reordering discards the recorded split operations, so undoAndClearLatestSplitOperations
	// cannot undo splits made before this.
	clearLatestSplitOperations();

	// Collect first, in primary-list order, so the primary list is not changed while it is being
	// enumerated and the selected items keep their relative stacking.
	iterator = m_dl_primary_object_list.elements();
	while ( iterator.hasMoreElements() ) {
	    rco = (RufConcreteObject) iterator.nextElement();
	    if ( m_dl_selected_objects_list.contains(rco) ) {
		bring_to_front_list.add( rco ); 
	    }
	}
	iterator = bring_to_front_list.elements();
	while ( iterator.hasMoreElements() ) {
	    rco = (RufConcreteObject) iterator.nextElement();
	    m_dl_primary_object_list.remove( rco );
	    m_dl_primary_object_list.add( rco );

	    disp.remove( rco );
	    disp.add( rco );
	}
	m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }


    public void sendSelectedItemsToBack() {

        DList disp = m_interaction_pane.getDisplayObjects();

	DList send_to_back_list = new DList();
	RufConcreteObject rco;
	Enumeration iterator;

	clearLatestSplitOperations();

	iterator = m_dl_primary_object_list.elements();
	while ( iterator.hasMoreElements() ) {
	    rco = (RufConcreteObject) iterator.nextElement();
	    if ( m_dl_selected_objects_list.contains(rco) ) {
		send_to_back_list.add( rco ); 
	    }
	}
	//repeated calls to insert at the same point
	//require that we call the selected items
	//to the back in reverse sequential order
	send_to_back_list.reverse();

	iterator = send_to_back_list.elements();
	while ( iterator.hasMoreElements() ) {
	    rco = (RufConcreteObject) iterator.nextElement();
	    m_dl_primary_object_list.remove( rco );
	    m_dl_primary_object_list.insert( 0, rco );

	    disp.remove( rco );
	    disp.insert( 0, rco );

	}
	m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }


    /////////////////////////////////////////////////////////////////
    //composite group support


    public RufConcreteObject m_last_pressed_rco = null;

    public void setLastPressedRCO( RufConcreteObject rco ) { m_last_pressed_rco = rco; }

    public RufConcreteObject getLastPressedRCO( ) { return m_last_pressed_rco; }



    public CompositeObject m_provisional_composite_object = null;
    public CompositeObject m_existing_composite_object = null;


    /**
     * For a selection of two or more objects, records the existing composite object representing
     * them, or a newly created one, as the provisional composite selection. It is installed in its
     * support atoms only by a subsequent call to promoteAnyProvisionalCompositeSelection().
     *
     *@see nullifyAnyProvisionalCompositeSelection
     *@see promoteAnyProvisionalCompositeSelection
     *@see resizeAnyProvisionalCompositeSelection
     */
    public void createProvisionalCompositeObjectForSelection() {

	// Fewer than two selected objects never form a composite, so any previous provisional
	// composite is dropped.
	if ( m_dl_selected_objects_list.size() < 2 )
	{
	    DebugOutput.println("createProvisional... zero or one object ("+m_dl_selected_objects_list.size()
		    +"), no need to deal with provisional composites");
	    m_provisional_composite_object = null;
        }
	else
	{
	    // This call also sorts m_dl_selected_objects_list by ppdid, so the copy made below is in
	    // that order.
	    m_provisional_composite_object = returnExistingCompositeObjectRepresentingObjects( m_dl_selected_objects_list );
	    if( m_provisional_composite_object == null )
	    {
		// Built over a copy, so later changes to the selection list do not change this composite's
		// support list.
		m_provisional_composite_object = new CompositeObject( ( DList )m_dl_selected_objects_list.clone(), false );
		m_provisional_composite_object.setSelfSelectable( true );

		DebugOutput.println("created new provisional_composite_object: "+m_provisional_composite_object.toString());
	    }
	    else
	    {
		DebugOutput.println("provisional_composite_object exists already: "+m_provisional_composite_object.toString());
	    }
        }
    }

    public void nullifyAnyProvisionalCompositeSelection() {

	m_provisional_composite_object = null;

    }


    public boolean promoteAnyProvisionalCompositeSelection() {

	if ( m_provisional_composite_object != null )
	{
            // if the first support atom already directly supports the composite,
            // the composite is already installed and there is nothing to promote
	    RufConcreteObject rco = ( RufConcreteObject )( m_provisional_composite_object.getSupportAtoms().at( 0 ) ); 
	    if ( rco.getDirectlySupportedRufObjects().contains( m_provisional_composite_object ) ) {
		return false;
	    }
	    // Returns true only when this call installed the composite.
	    m_provisional_composite_object.addSelfSupportRoleToSupportAtoms();
	    return true;
       }
	return false;
    }


    public void resizeAnyProvisionalCompositeSelection() {

	if ( m_provisional_composite_object != null )
	{
	    DebugOutput.println("resizing provisional composite selection "+m_provisional_composite_object.toString());

	    m_provisional_composite_object.resizeBBoxForCurrentSupport();
        }
	else
	{
	    DebugOutput.println("no  provisional composite selection to resize ");
	}
    }

    public void unGroupCompositeObject( CompositeObject co ) {
	if ( co == null ) {
	    DebugOutput.println("Unexpected null CompositeObject co in unGroupCompositeObject");
	}
	co.eliminateSelfSupportRoleFromSupportAtoms();
    }

    public void removeRCOsGroupMemberships( DList rco_list ) {

	DList co_list = gatherCOsSupportedByRCOs( rco_list );

	Enumeration iterator = co_list.elements();
	while( iterator.hasMoreElements() )
	{
	    CompositeObject co = ( CompositeObject )iterator.nextElement();
	    unGroupCompositeObject( co );
	}
    }


    public CompositeObject returnExistingCompositeObjectRepresentingObjects( DList rco_list ) {

	RufConcreteObject first_selected_rco = ( RufConcreteObject )rco_list.at( 0 );
	boolean composite_exists_already_p = false;

        // Sorts rco_list in place, so the caller's list, including m_dl_selected_objects_list,
        // comes back in ppdid order. first_selected_rco is taken before the sort, and the list
        // must not be empty. The sort is needed because equals() at the comparison below matches
        // members in order.
        Sorting.sort( rco_list, PPDRoot.ms_ppdid_comparator );

	// Only composites selectable from the first object are candidates. A composite representing
	// the whole list must include that object, so this search is enough.
	Enumeration iterator = first_selected_rco.getSelectables().elements();
	while ( iterator.hasMoreElements() ) {
	    RufObject ro = ( RufObject )iterator.nextElement();
	    if ( ro instanceof CompositeObject ) {
		if ( rco_list.equals( ( ( CompositeObject )ro ).getSupportAtomsSupportL().getLexigraphicallySortedSupportObjects() ) ) {
		    return ( CompositeObject ) ro; 
		}
	    }
	}
	return null;
    }





    /**
     * For each composite supported by any moved object, the composite is eliminated and zero, one
     * or two replacement composites are installed in its place. Returns a RemoveCOOperation for
     * each eliminated composite and an AddCOOperation for each added one. Nothing is recorded for
     * objects that support no composite.
     */
    public DList restructureCompositeObjectsForMovedRCOs( DList moved_rco_list, boolean removed_p, boolean replacing_p ) {

	DList eliminated_co_list = new DList();
	DList added_co_list = new DList();
	DList operation_list = new DList();

	DList co_list = gatherCOsSupportedByRCOs( moved_rco_list );
	DebugOutput.println( "restructureCompositeObjectsForMovedRCOs   co_list: " );
	s.printRawList( co_list );
	s.utility_list = co_list;

	Enumeration iterator = co_list.elements();
	while( iterator.hasMoreElements() )
	{
	    boolean eliminate_co_p = true;

	    CompositeObject co = ( CompositeObject )iterator.nextElement();

	    DList moved_support_rcos =  Util.setIntersection( moved_rco_list, co.getSupportAtoms() );

	    DebugOutput.println( "!!RCOs outside BBOx of CO "+co.toString()+" : "+" removed_p flag: "+removed_p );
	    s.printRawList( co.returnRCOsOutsideBBox( moved_support_rcos ) );

	    if ( removed_p )
	    {
		DList remaining_supporting_rcos;
		remaining_supporting_rcos =  Util.setDifference( co.getSupportAtoms(),
				moved_rco_list );
		// Rebuild over the remaining objects only if at least two remain and no composite other
		// than co already represents them. A single remaining object gets no composite.
		if ( ( remaining_supporting_rcos.size() > 1 )
				&&( ( returnExistingCompositeObjectRepresentingObjects( remaining_supporting_rcos ) == null )
						||( returnExistingCompositeObjectRepresentingObjects( remaining_supporting_rcos ) == co ) ) ) {
		    CompositeObject replacement_co;

		    replacement_co = new CompositeObject( remaining_supporting_rcos, false );
		    replacement_co.setSelfSelectable( true );
		    replacement_co.replaceOtherWithSelfInSupportingROs( co );
		    added_co_list.add( replacement_co );
		    DebugOutput.println( " new CO: "+replacement_co.toString()+" for "+remaining_supporting_rcos.size()+" remaining RCOs" );
		}
		// When replacing and every support atom was moved, co keeps its support role and gets no
		// RemoveCOOperation.
		if ( replacing_p && ( remaining_supporting_rcos.size() == 0 ) ) {
		    eliminate_co_p = false;
		}
	    }
	    else if ( co.returnRCOsOutsideBBox( moved_support_rcos ).size() == moved_support_rcos.size() )
	    {
		//create a CO for the moved rcos and one for the remaining rcos,
		//each only if it holds more than one rco and
		//no other CO exists to represent it already
		CompositeObject replacement_co;
		DList remaining_supporting_rcos;
		if ( ( moved_support_rcos.size() > 1 )
				&&( ( returnExistingCompositeObjectRepresentingObjects( moved_support_rcos ) == null )
						||( returnExistingCompositeObjectRepresentingObjects( moved_support_rcos ) == co ) ) ) {
		    replacement_co = new CompositeObject( moved_support_rcos, false );
		    replacement_co.setSelfSelectable( true );
		    replacement_co.replaceOtherWithSelfInSupportingROs( co );
		    added_co_list.add( replacement_co );
		    DebugOutput.println( " new CO: "+replacement_co.toString()+" for "+moved_support_rcos.size()+" moved RCOs" );
		}

		remaining_supporting_rcos =  Util.setDifference( co.getSupportAtoms(),
				moved_rco_list );
		if ( ( remaining_supporting_rcos.size() > 1 )
				&&( ( returnExistingCompositeObjectRepresentingObjects( remaining_supporting_rcos ) == null )
						||( returnExistingCompositeObjectRepresentingObjects( remaining_supporting_rcos ) == co ) ) ) {
		    replacement_co = new CompositeObject( remaining_supporting_rcos, false );
		    replacement_co.setSelfSelectable( true );
		    replacement_co.replaceOtherWithSelfInSupportingROs( co );
		    added_co_list.add( replacement_co );
		    DebugOutput.println( " new CO: "+replacement_co.toString()+" for "+remaining_supporting_rcos.size()+" remaining RCOs" );
		}  
	    }
	    else
	    {
		//replace the CO with a copy over the same support atoms

		CompositeObject replacement_co;

		replacement_co = new CompositeObject( co.getSupportAtoms(), false );
		replacement_co.setSelfSelectable( true );
		DebugOutput.println( " new CO: "+replacement_co.toString()+" replacing "+
				co.toString()+" support size: "+co.getSupportAtoms().size() );
		replacement_co.replaceOtherWithSelfInSupportingROs( co );
		added_co_list.add( replacement_co );
	    }
	    // Runs after replaceOtherWithSelfInSupportingROs, so the replacement is already in place
	    // before co drops its support role.
	    if ( eliminate_co_p )
	    {
		co.eliminateSelfSupportRoleFromSupportAtoms();
		eliminated_co_list.add( co );
	    }
        }

	DebugOutput.println( " eliminated "+eliminated_co_list.size()+" COs  and added "+added_co_list.size()+" COs"  );
	s.printRawList( eliminated_co_list );

	iterator = eliminated_co_list.elements();
	while( iterator.hasMoreElements() )
	{
	    AbstractOperation operation;
	    CompositeObject eliminated_co = ( CompositeObject )iterator.nextElement();
	    operation = new RemoveCOOperation( eliminated_co , this );
	    operation_list.add( operation ); 
        }

	iterator = added_co_list.elements();
	while( iterator.hasMoreElements() )
	{
	    AbstractOperation operation;
	    CompositeObject replacement_co = ( CompositeObject )iterator.nextElement();
	    operation = new AddCOOperation( replacement_co , this );
	    operation_list.add( operation ); 
        }

	// Before reversing, the list holds all removals followed by all additions. After reversing,
	// the additions come first in reverse order, then the removals in reverse order.
	operation_list.reverse();

	return operation_list;
    }



    public DList gatherCOsSupportedByRCOs( DList rco_list ) {
	DList co_list = new DList();

	//for each member rco of the rco_list, find all COs that it supports
	Enumeration iterator = rco_list.elements();
	while ( iterator.hasMoreElements() ) {

	    RufConcreteObject rco = ( RufConcreteObject )iterator.nextElement();

	    // Returns null when the object has no support roles. Composites shared by several objects
	    // are listed once, in first-seen order.
	    OrderedSet cosr_roles = rco.getRelationsOfType("RufObjectSupportRole");
	    if (  cosr_roles != null ) {
		Enumeration iterator2 = cosr_roles.elements();
		while ( iterator2.hasMoreElements() ) {
		    RufObjectSupportRole cosr = ( RufObjectSupportRole )iterator2.nextElement();
		    CompositeObject co = ( CompositeObject )cosr.getSupportedObject();
		    // don't add a CO twice
		    if ( ! co_list.contains( co ) ) {
			co_list.add( co );
		    }
                }
            }
        }
	return co_list;

    }

    /**
     * Single-object form of gatherCOsSupportedByRCOs with the same null and duplicate handling.
     */
    public DList gatherCOsSupportedByRCO( RufConcreteObject rco ) {
	DList co_list = new DList();

	OrderedSet cosr_roles = rco.getRelationsOfType("RufObjectSupportRole");
	if (  cosr_roles != null ) {
	    Enumeration iterator2 = cosr_roles.elements();
	    while ( iterator2.hasMoreElements() ) {
		RufObjectSupportRole cosr = ( RufObjectSupportRole )iterator2.nextElement();
		CompositeObject co = ( CompositeObject )cosr.getSupportedObject();
		// don't add a CO twice
		if ( ! co_list.contains( co ) ) {
		    co_list.add( co );
		}
            }
        }
	return co_list;

    }


    public DList m_split_objects_op_list = new DList();
    public SimpleRectangleGraphicObject m_drag_rectangle;

    public int m_i_drag_rectangle_quadrant;
    public Path m_drag_path;

    public Path m_drag_polyline;
    public Polygon m_drag_polygon;

    public float m_f_image_drag_start_x;
    public float m_f_image_drag_start_y;

    public int m_i_window_drag_min_x;
    public int m_i_window_drag_min_y;
    public int m_i_window_drag_max_x;
    public int m_i_window_drag_max_y;

    public float m_f_image_drag_min_x;
    public float m_f_image_drag_min_y;
    public float m_f_image_drag_max_x;
    public float m_f_image_drag_max_y;

    public Point m_polygon_vertex_current_being_edited;
    public Point m_polygon_edit_focal_point;
    public Point m_polygon_edit_point_array[];
    public int m_polygon_edit_npoints;

    public static final float m_f_drag_back_frac = 0.75f;


    /**
     * Static, so it is shared by every controller instance.
     */
    public static DList m_split_off_rcos = null;

    public DList m_dl_previous_rotate_scale_drag_rectangle_list;
    public DList m_dl_rotate_scale_drag_rectangle_list;
    public RotateScaleDragRectangle.RSDragRectangleElement m_rotate_scale_handle;

    public void setLatestSplitOperations( DList split_objects_op_list ) {
	m_split_objects_op_list = split_objects_op_list;
    }

    /**
     * Appends into the current list, so later split operations follow earlier ones.
     */
    public void addToLatestSplitOperations( DList split_objects_op_list ) {
	Util.nappend( m_split_objects_op_list, split_objects_op_list );
    }

    public DList getLatestSplitOperations( ) { return m_split_objects_op_list; }

    public void clearLatestSplitOperations( ) { 
	m_split_objects_op_list = new DList();
    }

    /**
     * Undoes the operations in recorded order, then starts an empty list.
     */
    public void undoAndClearLatestSplitOperations( ) {
	Enumeration iterator = m_split_objects_op_list.elements();
	while ( iterator.hasMoreElements() ) {
	    SplitObjectOperation split_op = ( SplitObjectOperation )iterator.nextElement();
	    split_op.undoop();
	}
	m_split_objects_op_list = new DList();
    }

    public SimpleRectangleGraphicObject getDragRectangle( ) { return m_drag_rectangle; }

    public void setDragRectangle( SimpleRectangleGraphicObject aRectangle ) { m_drag_rectangle = aRectangle; }

    public Path getDragPath( ) { return m_drag_path; }

    public void setDragPath( Path aPath ) { m_drag_path = aPath; }

    public Path getDragPolyline( ) { return m_drag_polyline; }

    public void setDragPolyline( Path aPath ) { m_drag_polyline = aPath; }

    public Path getDragPolygon( ) { return m_drag_polygon; }

    public void initiateDrag( int window_x, int window_y ) 
    {
	// Window to image coordinates: at zoom 2, window x 100 becomes image x 50.
	float image_x = window_x / m_display_panel.getZoom();
	float image_y = window_y / m_display_panel.getZoom();


	// The rectangle starts with zero size, and min, max and start all equal the press point until
	// the drag extends them.
	m_drag_rectangle = new SimpleRectangleGraphicObject( image_x, image_y, 0, 0 );
	m_drag_path = new Path( image_x, image_y );


	m_i_window_drag_min_x = window_x;
	m_i_window_drag_min_y = window_y;
	m_i_window_drag_max_x = window_x;
	m_i_window_drag_max_y = window_y;

	m_f_image_drag_min_x = image_x;
	m_f_image_drag_min_y = image_y;
	m_f_image_drag_max_x = image_x;
	m_f_image_drag_max_y = image_y;

	m_f_image_drag_start_x = image_x;
	m_f_image_drag_start_y = image_y;


	// In action state 4 only the drag path is shown, drawn in the text entry font colour, whatever
	// m_drag_selection_option holds.
	if ( m_action_state == 4 )
	{
	    // draw the drag path in the text entry font colour
	    long color_as_mode = ColorUtils.stringColorToColor(m_str_text_entry_font_color).getRGB();
	    // Keeps the low 24 RGB bits and drops the alpha byte, so 0xFF336699 becomes 0x336699.
	    color_as_mode = color_as_mode & 0xFFFFFF;
	    m_interaction_pane.setViewSinglePerspectiveMode( m_drag_path, 0L, color_as_mode );
	    m_interaction_pane.addDisplayObject( m_drag_path );
	}
	else
	{
	    if ( m_drag_selection_option == 0 )
	    {
		// drag rectangle and drag path
		m_interaction_pane.setViewSinglePerspectiveMode( m_drag_rectangle, 0L, s.lightGray );
		m_interaction_pane.addDisplayObject( m_drag_rectangle, false );

		m_interaction_pane.setViewSinglePerspectiveMode( m_drag_path, 0L, s.lightGray );
		m_interaction_pane.addDisplayObject( m_drag_path );
	    }
	    else if ( m_drag_selection_option == 1 )
	    {
		// drag rectangle only
		m_interaction_pane.setViewSinglePerspectiveMode( m_drag_rectangle, 0L, s.lightGray );
		m_interaction_pane.addDisplayObject( m_drag_rectangle, true );
	    }
	    else if ( m_drag_selection_option == 2 )
	    {
		// drag path only
		m_interaction_pane.setViewSinglePerspectiveMode( m_drag_path, 0L, s.lightGray );
		m_interaction_pane.addDisplayObject( m_drag_path );
	    }
	}
    }

}
