package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.RotateScaleObjectsOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.SplitObjectOperation;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.ICutCopyPaths;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

public class ss02_Controller extends   Controller
						implements     ITextEntryRecipient
{
    InteractionPane   			m_interaction_pane;
    DisplayPanel 	  			m_display_panel;

    // this is a flag to indicate how drag selection should be implemented
    // 2 uses the polygon formed from the drag path
    // 0 chooses between the drag path and the drag rectangle from the drag end point
    // any other value uses the drag rectangle
    public int m_drag_selection_option = 0;

    // a list of persistent primary objects
    // ie, all the freestanding objects on the page, which may or may
    // not support other objects.  Each of these items may
    // have one or more other objects as support atoms
    public   DList            		m_dl_primary_object_list 		   = null;
    
    // a list of selected objects
    // this is the entities that are affected by other actions.
    public   DList            		m_dl_selected_objects_list         = new DList();
   
    // a list of display overlay objects
    public   DList            		m_dl_overlay_object_list         = new DList();

    /**
     * Passed into each rotate/scale operation built in executeRotateScaleSelections.
     */
    public CompositeObject			m_provisional_composite_object = null;
  // graphic handles
    public  SimpleRectangleGraphicObject              m_drag_rectangle;
    /**
     * Valid quadrants are 1 to 4. Any other value makes the end-point test choose path selection.
     */
    public  int                       m_i_drag_rectangle_quadrant;
    public  Path                     m_drag_path;
    public  Path                     m_drag_polyline;
    public  Polygon                  m_drag_polygon;
 
    // during the drag, keep the original values for reference
    public          float              m_f_image_drag_start_x;
    public          float              m_f_image_drag_start_y;
    public          float              m_f_image_drag_min_x;
    public          float              m_f_image_drag_min_y;
    public          float              m_f_image_drag_max_x;
    public          float              m_f_image_drag_max_y;
    
    // the latest list of objects split off by a cut in selectCutAux
    public static DList     m_split_off_rcos = null;

    /**
     * Runs parallel to the current list, one entry per drag rectangle in the same order. It holds
     * the state before the current drag, and the operation uses it to form the transform.
     */
    public DList m_dl_previous_rotate_scale_drag_rectangle_list;
    public DList m_dl_rotate_scale_drag_rectangle_list;
    /**
     * Reset to null whenever a new rotate/scale selection starts.
     */
    public RotateScaleDragRectangle.RSDragRectangleElement m_rotate_scale_handle;
    public ss02_UndoEditAdmin m_UndoEditAdmin_myEditManager;

    /**
     * selectDragPathObjects
     *
     * we take the drag path and drag rectangle params, remove them from the
     * display, and find objects that are partly or wholly in the region.
     * this method takes the current polyline (drag path) and drag rectangle
     * and returns a set of all the resulting primary objects described by
     * those coordinates
     **/

    public DList selectDragPathObjects(   SimpleRectangleGraphicObject   drag_rectangle,
                                         Path                     drag_path,
                 						DList					   split_ops_list, 
                 						Bitmap[]				   mask_bitmap_passer         ) {
       	// remove the drag rectangle and path from the display list
    	if (   m_drag_rectangle != null) m_interaction_pane.  removeDisplayObject(  m_drag_rectangle,               false);
    	if (   m_drag_path      != null) m_interaction_pane.  removeDisplayObject(  m_drag_path,                    false);
    	if (   m_drag_polygon   != null) m_interaction_pane.  removeDisplayObject(  m_drag_polygon,                 true);
    	if (   m_drag_polyline  != null) m_interaction_pane.  removeDisplayObject(  m_drag_polyline,                true);
    	// Repaint once, after all the drag overlays have been removed.
    	m_interaction_pane.repaintTheDisplayPanelYouTurkey();

    	// TODO - this is kludged  because penstroke objects wrapped
    	// by fragments are technically in a list pointed to by the parent
    	// primary object.  so when the primaryobjects are removed, the fragments
    	// come along for the ride.  this iterator is used to try to stay with
    	// the parent objects when finding out what to add
        m_drag_path.getHeadPoint();

        // Action mode 7 always selects by the drag path, whatever m_drag_selection_option says.
        if (getActionMode() == 7) {

            Polygon drag_polygon = new Polygon(drag_path);

            // selectCutAux splits the objects, connects them to their supports
            // and records the split operations
            return selectCutAux(drag_polygon, split_ops_list, mask_bitmap_passer);
        }
        // if user has selected path in options, or the drag end point asks for it, use path
        else if (         m_drag_selection_option             == 2    ||
        		  (       m_drag_selection_option             == 0    &&
        		    returnTrueIfPathSectionFalseIfRectangleSelection()  )    ) { // use path selection

            Polygon drag_polygon = new Polygon(drag_path);

            // selectCutAux splits the objects, connects them to their supports
            // and records the split operations
            return selectCutAux(drag_polygon, split_ops_list, mask_bitmap_passer);
        }
        else { // use the drag rectangle
    		DList dl_points  = new DList();

    		// TODO - here we need to pan scan the display in order to get the bitmap
    		m_display_panel.getZoom();
    		// The rectangle becomes a four-corner polygon so that the same cut code handles both
    		// kinds of selection.
    		float  f_ulx			     = (float) (drag_rectangle.getUL_X()                     );
    		float  f_uly                 = (float) (drag_rectangle.getUL_Y()                     );
    		float  f_width               = (float) (drag_rectangle.getWidth()                    );
    		float  f_height              = (float) (drag_rectangle.getHeight()                   );

    		// make a polygon
    		dl_points.add(new Point(f_ulx, f_uly));
    		// Corners go UL, UR, LR, LL. For example, ulx=10, uly=20, width=30, height=40 gives
    		// (10,20), (40,20), (40,60), (10,60).
    		dl_points.add(new Point(f_ulx + f_width, f_uly));
    		dl_points.add(new Point(f_ulx + f_width, f_uly + f_height));
    		dl_points.add(new Point(f_ulx, f_uly + f_height));
    		
            Polygon rectangle_polygon 	 = new Polygon(dl_points);

            // selectCutAux splits the objects, connects them to their supports
            // and records the split operations
            return selectCutAux(rectangle_polygon, split_ops_list, mask_bitmap_passer);
        }
    }

    /**
     * Decides between path and rectangle selection from where the drag ended. Each quadrant is
     * compared against its own corner of the drag extent: 1 uses (max_x, min_y), 2 uses (min_x,
     * min_y), 3 uses (min_x, max_y) and 4 uses (max_x, max_y). For example, with the start at
     * (0,0) and the corner at (30,40), the corner distance is 50 and the threshold is 37.5. An end
     * point 20 away selects by path; one 45 away selects by rectangle. Needs m_drag_path to be set
     * and to have a head point.
     */
    public boolean returnTrueIfPathSectionFalseIfRectangleSelection()
    {
        Point last_point = m_drag_path.getHeadPoint();

        // for each quadrant: if the drag endpoint is closer to the drag start than
        // 3/4 of the distance to the quadrant's corner, do the path action,
        // otherwise do the select action from the drag rectangle
        switch (  m_i_drag_rectangle_quadrant) {
                case 1: {
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(),  last_point.getYf())
                         <
                        0.75f *  Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y,  m_f_image_drag_max_x,  m_f_image_drag_min_y)    )
                            return true;
                    else  return false;
                }
                case 2: {
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(),  last_point.getYf())
                            <
                            0.75f *  Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y,  m_f_image_drag_min_x,  m_f_image_drag_min_y)    )
                        return true;
                    else  return false;
                }
                case 3: {
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(),  last_point.getYf())
                            <
                            0.75f *  Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y,  m_f_image_drag_min_x,  m_f_image_drag_max_y)    )
                        return true;
                    else  return false;
                }
                case 4: {
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(),  last_point.getYf())
                            <
                            0.75f *  Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y,  m_f_image_drag_max_x,  m_f_image_drag_max_y)    )
                        return true;
                    else  return false;
                }
                // quadrants should go from 1 to 4, so this is garbage
                default:  return true;
            }
    }

     /**
      * selectCutAux - this is the sister ss02 method of selectDragPathObjects
      *
      * it returns the list of objects that are partly or wholly enclosed by the polygon
      * and also accumulates the split operations for the cut objects
      * the list now includes the cut objects
      *
      * currently inefficient - redo to use bboxes and
      * only invoke the segmentation algorithm once
      */

     public DList selectCutAux( Polygon drag_polygon ,
                                   DList    split_ops_list ,
                                   Bitmap[] mask_bitmap_passer ) {

    	 DebugOutput.println("selectCutAux entry");

    	 // list of things in the region
        DList       dl_selected_items           = new DList();
    	 // central storage of bounding box
    	 IBoundingBox drag_bbox = drag_polygon.getBoundingBox();
        DList       dl_objects_to_remove        = new DList();
        // accumulate a list of cut objects for later insertion into the
        // primary object list
        DList       newly_split_off_primary_objects_dlidlps = new DList();

        // get a handle on the display objects (for removal of originals)
        // this could be a dictionary instead, or could use tagged objects
        DList       disp = m_interaction_pane.getDisplayObjects();

        //to keep track of which objects are to be removed from the display and primary object lists
        DList primary_objects_to_remove = new DList();

        // make an enumerator for the primary object list.
        // its clones are used later as cursors to splice into the dlist
        DListIterator enumerator = (DListIterator) m_dl_primary_object_list.elements();

        // Segmentation runs at raised thread priority. The finally block restores the previous
        // priority even if splitting throws.
        int i_currentPriority = Util.maxOutThisThreadPriority();

        try {

        	// convert the drag polygon to a binary bitmask
            Bitmap bm_mask = Bitmap.binaryBitmapFromFilledPath(drag_polygon);

            // hand the mask bitmap back
            mask_bitmap_passer[0] = bm_mask;

            // describe the mask for debugging
            bm_mask.describe();

            while (enumerator.hasMoreElements()) {

                // grab the child object
                 RufConcreteObject primary_object = (RufConcreteObject) enumerator.nextElement();

                // TODO - continue here - need to do polygon enclosure for line objects
	           
	            // if the primary object supports the ICutCopyPaths interface
                if (primary_object instanceof ICutCopyPaths) {
                    
                	ICutCopyPaths iccp = (ICutCopyPaths) primary_object;
                    
                	// split the penstroke paths by the polygon. this returns a pair of
                	// array lists - the inside and the outside fragments
                    ArrayList[] split_penstrokes = iccp.splitByPolygon(drag_polygon);
      
                    // convert the array lists to Dlists
                    DList inside_ps_fragments  = Util.arrayListToDList(split_penstrokes[0]);
                    DList outside_ps_fragments = Util.arrayListToDList(split_penstrokes[1]);
             
                    // if there were no inside fragments, continue
                    if (inside_ps_fragments.size() == 0 ) continue;

                    // if the drag region was not empty
                    primary_objects_to_remove.add(primary_object);
                        
                    // append the outside fragments on to the inside fragments
                    DList all_ps_fragments = Util.append(inside_ps_fragments, outside_ps_fragments);
                        
                    // add the inside fragments on to the list of selected objects
                    dl_selected_items =
                    Util.nappend(dl_selected_items,  (DList) inside_ps_fragments.clone());
                       
                    DList all_ps_fragments_clone2 = (DList) all_ps_fragments.clone();
                    
                    // The split operation gets a reversed copy. all_ps_fragments keeps its order
                    // for the splice below.
                    all_ps_fragments_clone2.reverse();
                    
                    SplitObjectOperation split_objects_op = 
                    new SplitObjectOperation(        primary_object,
                                                     all_ps_fragments_clone2,
                                                     bm_mask,
                                                     this                        );
                     split_ops_list.add(split_objects_op);
                        
                     // find an iterator object pointing to the primary object
                     // in the display list
                     // TODO - debug
                     DListIterator disp_iterator = disp.find(primary_object);
                     disp_iterator.advance();
                    
                     if (disp_iterator == null) {
                    	 DebugOutput.println("Problem! disp_iterator is null for primary_object: " + primary_object.toString());
                     }
                    
                     // accumulate the iterators for insertion
                     // TODO - follow up on list iterators
                     DListIteratorDListPair dlidlp = 
                     new DListIteratorDListPair((DListIterator) enumerator.clone(), 
                                                disp_iterator, all_ps_fragments);
                     newly_split_off_primary_objects_dlidlps.add(dlidlp);

                     // now, all the fragments must be connected to their support
                     Enumeration iterator = all_ps_fragments.elements();
                     while (iterator.hasMoreElements()) {
                    	 RufConcreteObject split_off_object = (RufConcreteObject) iterator.nextElement();
                        
                    	 split_off_object.setSelfSelectable(true);
                    	 split_off_object.addSelectable(RufObject.m_null_ruf_object);
                    	 
                    	 // for all primary supports (the support's parent may be the primary object)
                    	 HashSet hs_primary_object_supported_cos = primary_object.getDirectlySupportedRufObjects();
                    	 // A null result is treated as "no supported composites", and the support
                    	 // loop is skipped.
                    	 DList primary_object_supported_cos = Util.hashSetToDList(hs_primary_object_supported_cos);
                    	 if (primary_object_supported_cos != null) {
                    		 Enumeration iterator3 = primary_object_supported_cos.elements();
                    		 while (iterator3.hasMoreElements()) {
                    			 CompositeObject supported_co = (CompositeObject) iterator3.nextElement();

                    			 // add the cut stroke RCO to the composite object's support set
                    			 supported_co.addSupportAtomDealWithSupportRole(split_off_object);

                    			 // recompute and reset the bounding box for the support
                    			 BoundingBox new_bbox = (BoundingBox) BoundingBox.unionObjectsBoundingBoxes(supported_co.getSupportAtoms());
                    			 supported_co.setBoundingBox(new_bbox);  
                    			 // remove the primary object - the top penstroke
                    			 supported_co.removeSupportAtomDealWithSupportRole(primary_object);
                    		 }
                    	 }
                          // add a self reference or the objects won't select
                          split_off_object.addSelectable(split_off_object);
                     }  // end enumeration
                }

                // if the primary object can be cut
                else if ( primary_object instanceof ICutCopy ) {
                	
                	// check for enclosure of the primary object by the drag polygon
                	if (  drag_polygon.polygonEnclosesBBox_p(primary_object.getBoundingBox()))
                	{
                		dl_selected_items.add(primary_object);
                	}                	
                	else if (primary_object.isPartlyIn(drag_bbox) != 0) {  // maybe I should use a bboxEnclosesPolygon function
                		DList split_off_RCOs = ((ICutCopy) primary_object).cut(bm_mask);
                		// Static, so this holds the result of the latest cut by any controller. It
                		// is overwritten even when cut returns null.
                		m_split_off_rcos = split_off_RCOs;
                		if (split_off_RCOs != null) {
                			// A cut that returns just the object itself means nothing was split
                			// off. The object is selected whole and no operation is recorded.
                			if (split_off_RCOs.size() == 1 &&
                					split_off_RCOs.at(0) == primary_object            ) {
                				DebugOutput.println("Condition Danny");
                				dl_selected_items.add(primary_object);
                			}
                			else {                      
                				// leave the order of split_off_RCOs alone
                				// - make a local copy and reverse that
                				DList split_off_RCOs_clone = (DList) split_off_RCOs.clone();

                				split_off_RCOs_clone.reverse();

                				dl_selected_items =
                						Util.nappend(dl_selected_items, 
                									 split_off_RCOs_clone);

                				DList split_off_RCOs_clone2 = (DList) split_off_RCOs.clone();
                				split_off_RCOs_clone2.reverse();

                				SplitObjectOperation split_objects_op = 
                					new SplitObjectOperation(        primary_object, 
                							split_off_RCOs_clone2,
                							bm_mask,
                							this                        );
                				split_ops_list.add(split_objects_op);

                				// find an iterator object pointing to the primary object
                				// in the display
                				DListIterator disp_iterator = disp.find(primary_object);
                				disp_iterator.advance();

                				if (disp_iterator == null) {
                					DebugOutput.println("Problem! disp_iterator is null for primary_object: " + primary_object.toString());
                				}

                				// accumulate the iterators for insertion
                				DListIteratorDListPair dlidlp = 
                					new DListIteratorDListPair((DListIterator) enumerator.clone(), 
                							disp_iterator, split_off_RCOs);
                				newly_split_off_primary_objects_dlidlps.add(dlidlp);

		                            // now, all the fragments must be connected to their support
		                            Enumeration iterator = split_off_RCOs.elements();
		                            while (iterator.hasMoreElements()) {
		                            	RufConcreteObject split_off_object = (RufConcreteObject) iterator.nextElement();

		                            	split_off_object.setSelfSelectable(true);
		                            	split_off_object.addSelectable(RufObject.m_null_ruf_object);
		                            	// add a self reference or the objects won't select
		                            	split_off_object.addSelectable(split_off_object);

		                            	// for all primary supports (the support's parent may be the primary object)
		                            	HashSet hs_primary_object_supported_cos = primary_object.getDirectlySupportedRufObjects();
		                            	DList primary_object_supported_cos = Util.hashSetToDList(hs_primary_object_supported_cos);
		                            	if (primary_object_supported_cos != null) {
		                            		Enumeration iterator3 = primary_object_supported_cos.elements();
		                            		while (iterator3.hasMoreElements()) {
		                            			CompositeObject supported_co = (CompositeObject) iterator3.nextElement();
		                            			// add the cut RCO to the composite object's support set
		                            			supported_co.addSupportAtomDealWithSupportRole(split_off_object);
		                            			// recompute and reset the bounding box for the support
		                            			BoundingBox new_bbox = (BoundingBox) BoundingBox.unionObjectsBoundingBoxes(supported_co.getSupportAtoms());
		                            			supported_co.setBoundingBox(new_bbox);  
		                            			// might need to remove the primary support here
		                            		}
		                            	}


		                            }  // end enumeration
                			}
                		}
                	}      // end if primary_object.isPartlyIn(bbox)
                } // end if primary_object is cuttable

                else {  // everything else - see if its location
                	// is enclosed by the polygon boundary
                	// this is not a very discerning hittest
                	if (drag_polygon.polygonEnclosesPoint_p(primary_object.getLoc() )) {
                		dl_selected_items.add(primary_object);
                	}
                }
            }
        }
        finally  {
            Util.setThisThreadPriority(i_currentPriority);
        }

        // add the fragments for insertion into the object lists
        Enumeration iterator = newly_split_off_primary_objects_dlidlps.elements();
        // Splicing is deferred until the enumeration is finished so that m_dl_primary_object_list
        // is not changed while enumerator is still walking it.
        while (iterator.hasMoreElements()) {

        	DListIteratorDListPair dlidlp = 
                (DListIteratorDListPair) iterator.nextElement();
             if (dlidlp.m_disp_iterator == null) {
            	 DebugOutput.println("Problem 22! dlidlp.m_disp_iterator is null");
             }

            // TODO - fix insertion of composite object
        	// TODO -should place the fragments just after the primary object
            m_dl_primary_object_list.splice(dlidlp.m_primary_object_list_iterator, (DList) dlidlp.m_dlist.clone());

            disp.splice(dlidlp.m_disp_iterator, dlidlp.m_dlist);
        }

		// remove the original objects that were cut
		removePrimaryObjects(primary_objects_to_remove);
		
		// remove them from the interaction pane as well
        iterator = primary_objects_to_remove.elements();
        while (iterator.hasMoreElements()) {
        	PPDRoot ppdr = (PPDRoot) iterator.nextElement();
        	m_interaction_pane.removeDisplayObject(ppdr);
        }

        DebugOutput.println("selectCutAux returning dl_selected_items: ");
        s.printRawList(dl_selected_items);
        
        return dl_selected_items;
    }

     // this class is used to accumulate info about the objects that have been
     // split off, for later insertion into the primary object list and display
     // list
     
     static class DListIteratorDListPair {
    	 
         DListIteratorDListPair(DListIterator primary_object_list_iterator, DListIterator disp_iterator, DList dlist) {
             m_primary_object_list_iterator = primary_object_list_iterator;
             m_disp_iterator                = disp_iterator;
             m_dlist                        = dlist;
         }
         DListIterator m_primary_object_list_iterator;
         DListIterator m_disp_iterator;
         DList    m_dlist;
     }

     //   mode switch for immediate application to objects
     public boolean m_b_immediate_rotate_scale = false;
 	 
    /**
     * Builds one drag rectangle per selected object, or a single rectangle around the whole
     * selection when b_group is set. Each rectangle also gets a second one built from it as its
     * pre-drag reference.
     */
    public void initiateRotateScaleSelection(boolean b_group) {

        // instantiate a list of previous drag rectangles
        m_dl_previous_rotate_scale_drag_rectangle_list = new DList();
        // instantiate a list of  drag rectangles
        // one for each object
        m_dl_rotate_scale_drag_rectangle_list          = new DList();
        m_rotate_scale_handle = null;

        // Each selected object must be an IBoundingBox, or the cast fails. An empty selection
        // yields empty lists and no handles.
        if (!b_group) {
            Enumeration iterator1 = m_dl_selected_objects_list.elements();
            while (iterator1.hasMoreElements()) {
                // TODO - fix
                RotateScaleDragRectangle rsdr =
                        new RotateScaleDragRectangle((IBoundingBox) iterator1.nextElement());
                m_dl_rotate_scale_drag_rectangle_list.add(rsdr);
                m_dl_previous_rotate_scale_drag_rectangle_list.add(new RotateScaleDragRectangle(rsdr));
            }
        }
        else {
        	// TODO - continue here to make sure group rsdr is working properly
            RotateScaleDragRectangle rsdr =
                    new RotateScaleDragRectangle(m_dl_selected_objects_list);
            m_dl_rotate_scale_drag_rectangle_list.add(rsdr);
            m_dl_previous_rotate_scale_drag_rectangle_list.add(new RotateScaleDragRectangle(rsdr));
        }
        // Handles are shown before the mode switch, so they are visible as soon as mode 9 is
        // active.
        addRotateScaleHandlesToDisplay(m_dl_rotate_scale_drag_rectangle_list);

        setActionMode(9);
    }

    public void addRotateScaleHandlesToDisplay(DList rsdr_list) {
        Enumeration iterator1 = rsdr_list.elements();
        while (iterator1.hasMoreElements()) {
          RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator1.nextElement();
          Enumeration iterator2 = rsdr.getHandleList().elements();
          while (iterator2.hasMoreElements()) {
        	  RotateScaleDragRectangle.RSDragRectangleElement handle_element =
                 	(RotateScaleDragRectangle.RSDragRectangleElement) iterator2.nextElement();
             m_interaction_pane.addDisplayObject(handle_element);
             m_dl_overlay_object_list.add(handle_element);
          }
        }
        // Besides showing the handles, this makes rsdr_list the current drag rectangle list.
        m_dl_rotate_scale_drag_rectangle_list = rsdr_list;
    }

    /**
     * Removes the handles from the display and the overlay list only.
     * m_dl_rotate_scale_drag_rectangle_list is left unchanged.
     */
    public void clearRotateScaleHandlesFromDisplay(DList rsdr_list) {
        Enumeration iterator1 = rsdr_list.elements();
        while (iterator1.hasMoreElements()) {
        	RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator1.nextElement();
            Enumeration iterator2 = rsdr.getHandleList().elements();
            while (iterator2.hasMoreElements()) {
            	RotateScaleDragRectangle.RSDragRectangleElement handle_element =
                    (RotateScaleDragRectangle.RSDragRectangleElement) iterator2.nextElement();
                m_interaction_pane.removeDisplayObject(  handle_element );
                // TODO - double check the fact that we need to be using remove here instead of dm variant of remove
                // the using of dm remove might be killing performance
                m_dl_overlay_object_list.remove(  handle_element);
            }
        }
    }

    public RotateScaleDragRectangle test_rsdr = null;

    public void setTestRSDR(RotateScaleDragRectangle rsdr) {
        test_rsdr = rsdr;
    }

    // flag variables to define the mode of transformation applied to the objects
    
    // apply the forward transform
    final static public int sm_i_APPLY_FORWARD_TRANSFORM_MODE = 0;
    // apply the forward transform to the bos only
    final static public int sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_MODE = 1;
    // apply the inverse  transform to the pss
    final static public int sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE = 2;
    // reapply the forward transform
    final static public int sm_i_REAPPLY_FORWARD_TRANSFORM_MODE = 3;
    
    
    /**
     * Commits the current rotate/scale drag as one undoable operation and then starts a fresh drag
     * from the result. Both rectangle lists must be non-empty, since element 0 of each is read for
     * the trace.
     */
    public void executeRotateScaleSelections(DList associated_co_ops) {       
        DebugOutput.println("copying " + ((RotateScaleDragRectangle) m_dl_rotate_scale_drag_rectangle_list.at(0)).toString()
                             + " and previous " + ((RotateScaleDragRectangle) m_dl_previous_rotate_scale_drag_rectangle_list.at(0)).toString());

        // make a copy of the current rsdr for  holding on to
        DList rsdr_list_copy  = RotateScaleDragRectangle.copyRSDRList(m_dl_rotate_scale_drag_rectangle_list,
                                                                       /* b_make_partial_copy = */  false);

        // make a (discardable) copy of the old rsdr
        DList previous_rsdr_list_copy  = RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rotate_scale_drag_rectangle_list,
              /* b_make_partial_copy = */  false);

        // build the operation for the transform
         RotateScaleObjectsOperation rotate_scale_objects_op =
                 new RotateScaleObjectsOperation(
                                                  m_dl_rotate_scale_drag_rectangle_list,
                                                  m_dl_previous_rotate_scale_drag_rectangle_list,
                                                  m_provisional_composite_object,
                                                  associated_co_ops,
                                                  this                                                  );
         // put the operation on the undo stack
         m_UndoEditAdmin_myEditManager.addEditableOperation(rotate_scale_objects_op);
         
         // clear the rotate scale handles of the current rsdr list and replace
         // the list with its copy
         clearRotateScaleHandlesFromDisplay(m_dl_rotate_scale_drag_rectangle_list);
         // The handles of the list given to the operation are cleared before the field is swapped
         // to the copy, which has no handles on display yet.
         m_dl_rotate_scale_drag_rectangle_list = rsdr_list_copy;
         
         // clear the latest split operations
         clearLatestSplitOperations();
         
         // put the actual values in the penstrokes
         performRotateScaleTransformsOnSelections(m_dl_rotate_scale_drag_rectangle_list, sm_i_APPLY_FORWARD_TRANSFORM_MODE);

         // save the list of  rotatescaledragrectangles
         m_dl_previous_rotate_scale_drag_rectangle_list = m_dl_rotate_scale_drag_rectangle_list;

         // use a copy of the drag rectangles - not the object list that is being bashed
         m_dl_rotate_scale_drag_rectangle_list = RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rotate_scale_drag_rectangle_list, /* b_make_partial_copy = */true);
         
         // update the overlay by clearing the previous list
         clearRotateScaleHandlesFromDisplay(m_dl_previous_rotate_scale_drag_rectangle_list);
         // New handles come from the partial copy after any handles of the applied list have been
         // cleared.
         addRotateScaleHandlesToDisplay(m_dl_rotate_scale_drag_rectangle_list);

         m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }
}
