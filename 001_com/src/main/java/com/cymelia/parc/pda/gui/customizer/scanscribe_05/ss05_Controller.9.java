package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.RotateScaleObjectsOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.SplitObjectOperation;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.ICutCopyPaths;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

/** Controller links the view to the model.  It keeps its own references to
    the model objects and relies on the InteractionPane for display.
 */
public class ss05_Controller extends Controller implements ITextEntryRecipient
{
	      // The display panel this controller works on.
  public InteractionPane m_interaction_pane;

   // Primary Objects: toplevel objects in the editable arena, typically displayed,
   // all "mutually" selectable.
  public DList m_dl_primary_object_list=null;

   // The objects that are "in" the current selection.  This DList can be
   // empty in case the user makes a selection that contains no selectable objects.
  public DList m_dl_selected_objects_list=new DList();

   // The objects that are displayed in m_interaction_pane,
   // but are not part of the primary object list, that is: overlays and
   // feedback stuff.
   public DList m_dl_overlay_object_list=new DList();

    // The CompositeObject currently under creation.
  public CompositeObject m_provisional_composite_object = null;

  public static DList m_split_off_rcos;

  public DList m_dl_previous_rotate_scale_drag_rectangle_list;
  public DList m_dl_rotate_scale_drag_rectangle_list;

  public RotateScaleDragRectangle.RSDragRectangleElement m_rotate_scale_handle;

  public ss05_UndoEditAdmin m_UndoEditAdmin_myEditManager;

   /** Returns the objects selected by the drag polygon.  Objects that straddle
       the polygon boundary are split; the pieces replace the original object in
       the primary and display lists, and a SplitObjectOperation is added to
       split_ops_list for each split.  The mask bitmap is passed back in outInfo[0].
   */
    public DList selectCutAux(Polygon dragPolygon, DList split_ops_list, Bitmap[] outInfo){
  	DebugOutput.println("selectCutAux entry");
      DList dl_selected_items = new DList();

      IBoundingBox dragBBox = dragPolygon.getBoundingBox();

      // <primary list iterator, display list iterator, pieces> for every split object
      DList dlRemapPairs = new DList();
      DList disp = m_interaction_pane.getDisplayObjects(); //shorthand, notational convenience
      DList dlPrimariesToRemove = new DList(); // objects for deleting from the dl_primaries at end
      Bitmap maskBitmap = null;

      DListIterator primaryIter = (DListIterator) m_dl_primary_object_list.elements();

      // The thread priority is raised for the whole selection pass and restored in the finally
      // block, even if a split or cut throws.
      int currentPriority = Util.maxOutThisThreadPriority();

      try {
  	    // One mask is built from the filled drag polygon and shared by every cut and every
  	    // SplitObjectOperation of this pass.
  	    maskBitmap = Bitmap.binaryBitmapFromFilledPath( dragPolygon );
  	    outInfo[0] = maskBitmap;

           while (primaryIter.hasMoreElements()){
           RufConcreteObject currentObject = (RufConcreteObject) primaryIter.nextElement();

  	     if (currentObject instanceof ICutCopyPaths){

  	     		ICutCopyPaths iccp = (ICutCopyPaths) currentObject;

  	     		ArrayList[] splitTarget = iccp.splitByPolygon( dragPolygon );
  	     	DebugOutput.println("splitByPolygon results inside:");
  	     	Util.printRawList( splitTarget[0]);
  	     	DebugOutput.println(" outside:");
  				Util.printRawList(splitTarget[1]);

                  DList disp_pieces = Util.arrayListToDList(splitTarget[0]);	// inside-object pieces
                  DList other_pieces = Util.arrayListToDList(splitTarget[1]);	// outside-object pieces
                  // An object with no piece inside the polygon is left untouched and unselected.
                  if (disp_pieces.size() == 0) continue;			// if there were no interior (selectable) pieces, forget about it
                  if (other_pieces.size() == 0) {
                      // entirely inside: select it as a whole
                      dl_selected_items.add(disp_pieces.at(0));
                      continue;
                      }

                  dlPrimariesToRemove.add(currentObject);
                  // Inside pieces come first, then outside ones; with inside [a,b] and outside [c]
                  // both lists get a,b,c.
                  DList dlNewElements = Util.append(disp_pieces, other_pieces);
                  // The selection receives a copy of the inside pieces, not the list used for
                  // remapping.
                  dl_selected_items = Util.nappend(dl_selected_items, (DList) disp_pieces.clone());
                  // The operation gets its own reversed copy: c,b,a for the example above.
                  DList dlNewElements2 = (DList) dlNewElements.clone();
                  dlNewElements2.reverse();

                   // Create an operation which can be performed or undone
                     SplitObjectOperation split_objects_op=new SplitObjectOperation(currentObject,dlNewElements2,maskBitmap, this);
                     split_ops_list.add(split_objects_op);

                     // Advancing past the original makes the display splice insert the pieces
                     // right after it, matching the primary list.
                     DListIterator remapDisplayIter = disp.find(currentObject);
                     remapDisplayIter.advance();
                     if (remapDisplayIter == null){
                           DebugOutput.println("Problem! disp_iterator is null for primary_object: " +
  				  currentObject.toString());
                            }

                     // primaryIter was cloned after nextElement had moved it past currentObject,
                     // so the later splice puts the pieces right after the original in the primary
                     // list.
                     DListIteratorDListPair dlIdlp = new DListIteratorDListPair((DListIterator) primaryIter.clone(), remapDisplayIter, dlNewElements);
                     dlRemapPairs.add(dlIdlp);

              Enumeration enumElements = dlNewElements.elements();
              while(enumElements.hasMoreElements()){
                    RufConcreteObject splitOffObject = (RufConcreteObject) enumElements.nextElement();
                     // Each piece is self-selectable; it is added to its own selectables only
                     // after the composites are rewired.
                     splitOffObject.setSelfSelectable(true);
                     splitOffObject.addSelectable(RufObject.m_null_ruf_object);

                     // Composites supported by the original object get the piece as a
                     // support atom instead of the original.
                     HashSet hsSels = currentObject.getDirectlySupportedRufObjects();
                     DList selector = Util.hashSetToDList(hsSels);
  			if (selector != null){
  					Enumeration timelyEnum = selector.elements();
                        while (timelyEnum.hasMoreElements()){
                              CompositeObject cp = (CompositeObject) timelyEnum.nextElement();
                              cp.addSupportAtomDealWithSupportRole(splitOffObject);
                              // The composite's box is recomputed from its support atoms every
                              // time a piece is added.
                              BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(cp.getSupportAtoms());
                              cp.setBoundingBox(new_bbox);
                              cp.removeSupportAtomDealWithSupportRole(currentObject);
                         	    	}
  		   }
                     splitOffObject.addSelectable(splitOffObject);
            }
              continue;
  	     }

            // Objects that cannot be cut are selected by their location point only, never split.
            if (!(currentObject instanceof ICutCopy)) {
          if (dragPolygon.polygonEnclosesPoint_p( currentObject.getLoc() ))
  				dl_selected_items.add(currentObject);
              continue;
  			}

  	         // An object whose box lies wholly inside the polygon is selected intact, without
  	         // cutting.
  	         if (dragPolygon.polygonEnclosesBBox_p( currentObject.getBoundingBox() ))
  	        	 {
                    dl_selected_items.add(currentObject);
                    continue;
                 }
             // Only objects whose box overlaps the drag box are cut; the rest are neither split
             // nor selected.
             if (currentObject.isPartlyIn(dragBBox) != 0) {
  		 	DList splitRCOs = ((ICutCopy) currentObject).cut(maskBitmap);
  		 	// This static field holds the most recent cut result and is shared by all controllers.
  		 	m_split_off_rcos = splitRCOs;
  		 	// The cut may hand back the source object itself; then it is simply selected.
  	     if ((splitRCOs!=null)&&(splitRCOs.size()==1)&&(splitRCOs.at(0)==currentObject)){
  	     	    	    DebugOutput.println("Condition Danny");
  	      	 	dl_selected_items.add(currentObject);
  	      	 	continue;
  	      	 }
  	     // A null cut result leaves the object unselected and unchanged.
  	     if (splitRCOs != null){
                    DList dlist = (DList)splitRCOs.clone();
                    dlist.reverse();
                    // Cut pieces enter the selection in reverse of the order cut returned them.
                    dl_selected_items = Util.nappend(dl_selected_items, dlist);
                    DList splitRCOs2 = (DList)splitRCOs.clone();
                    splitRCOs2.reverse();

                    SplitObjectOperation split_objects_op=new SplitObjectOperation(currentObject,splitRCOs2,maskBitmap, this);
                    split_ops_list.add(split_objects_op);

                    		DListIterator remapDisplayIter = disp.find( currentObject );
 			remapDisplayIter.advance();
                    		if (remapDisplayIter == null){
                    			DebugOutput.println("Problem! disp_iterator is null for primary_object: " +
  					  currentObject.toString());
  		 	  }

                    		// The remap keeps the cut pieces in the order cut returned them.
                    		DListIteratorDListPair dlIdlp = new DListIteratorDListPair((DListIterator) primaryIter.clone(), remapDisplayIter, splitRCOs);
                    		dlRemapPairs.add(dlIdlp);

                    Enumeration enumElements = splitRCOs.elements();
                    while(enumElements.hasMoreElements()){
                        RufConcreteObject splitOffObject = (RufConcreteObject) enumElements.nextElement();
                        splitOffObject.setSelfSelectable(true);
                        splitOffObject.addSelectable(RufObject.m_null_ruf_object);
                        splitOffObject.addSelectable(splitOffObject);
                        HashSet hsSels = currentObject.getDirectlySupportedRufObjects();
                        DList selector = Util.hashSetToDList(hsSels);
                        if (selector != null){
                            Enumeration timelyEnum = selector.elements();
                            while (timelyEnum.hasMoreElements()){
                                CompositeObject cp = (CompositeObject) timelyEnum.nextElement();
                                cp.addSupportAtomDealWithSupportRole(splitOffObject);
                                BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(cp.getSupportAtoms());
                                cp.setBoundingBox(new_bbox);
                                }
                            }
                        }
                         }
  	     }
  			}
  	 } finally {
  	      Util.setThisThreadPriority(currentPriority);
  	 }

  	    // Replace the split objects by their pieces in the primary and display lists.
  	    Enumeration enumElements = dlRemapPairs.elements();
  		while( enumElements.hasMoreElements()){
      		    DListIteratorDListPair dlIdlp = (DListIteratorDListPair) enumElements.nextElement();

      		    if (dlIdlp.m_disp_iterator == null){
      				 DebugOutput.println( "Problem 22! dlidlp.m_disp_iterator is null");
      				 }

      		    // JGL splice moves the elements out of the list it is given, so the primary list
      		    // takes a clone; otherwise m_dlist would already be empty when the display list is
      		    // spliced below.
      		    m_dl_primary_object_list.splice(
      						dlIdlp.m_primary_object_list_iterator,
      						(DList) dlIdlp.m_dlist.clone());
      				 disp.splice(dlIdlp.m_disp_iterator, dlIdlp.m_dlist);
                    }

               // Originals leave the primary, selection and display lists only after their pieces
               // are in place.
               removePrimaryObjects(dlPrimariesToRemove);
         removeSelectedObjects(dlPrimariesToRemove);

               enumElements = dlPrimariesToRemove.elements();
               while (enumElements.hasMoreElements())
                  {
                  m_interaction_pane.removeDisplayObject((PPDRoot)enumElements.nextElement());
                  }

  			DebugOutput.println("selectCutAux returning dl_selected_items: ");
  	    	    s.printRawList(dl_selected_items);

  				return dl_selected_items;
    }

  /**
   * Holds where to insert one split object's pieces in the primary and display lists, and the
   * pieces themselves.
   */
  static class DListIteratorDListPair
  {

      DListIterator m_primary_object_list_iterator;
      DListIterator m_disp_iterator;
      DList m_dlist;

      DListIteratorDListPair(
          DListIterator primary_object_list_iterator,
          DListIterator disp_iterator, DList dlist)
          {
          m_primary_object_list_iterator = primary_object_list_iterator;
          m_disp_iterator = disp_iterator;
          m_dlist = dlist;
          }
  }

  public boolean m_b_immediate_rotate_scale = false;

  /** Builds rotate/scale drag rectangles for the current selection, either one per
      selected object or one for the whole group, and shows their handles. */
  public void initiateRotateScaleSelection(boolean b_group)
      {
      // Both lists are rebuilt on every call; the previous list holds copies, so dragging the
      // current rectangles leaves the starting shapes intact.
      m_dl_previous_rotate_scale_drag_rectangle_list = new DList();
      m_dl_rotate_scale_drag_rectangle_list = new DList();
      m_rotate_scale_handle = null;
      if (!b_group)
          {
          Enumeration iterator1 = m_dl_selected_objects_list.elements();
          while (iterator1.hasMoreElements())
              {
              RotateScaleDragRectangle rsdr = new RotateScaleDragRectangle((IBoundingBox) iterator1.nextElement());
              m_dl_rotate_scale_drag_rectangle_list.add(rsdr);
              m_dl_previous_rotate_scale_drag_rectangle_list.add(new RotateScaleDragRectangle(rsdr));
              }
          }
      else
          {
          // Group mode makes a single rectangle around the whole selection.
          RotateScaleDragRectangle rsdr = new RotateScaleDragRectangle(m_dl_selected_objects_list);
          m_dl_rotate_scale_drag_rectangle_list.add(rsdr);
          m_dl_previous_rotate_scale_drag_rectangle_list.add(new RotateScaleDragRectangle(rsdr));
          }
      addRotateScaleHandlesToDisplay(m_dl_rotate_scale_drag_rectangle_list);
      setActionState(9);
      }

  /**
   * Besides showing the handles, this makes rsdr_list the current drag rectangle list.
   */
  public void addRotateScaleHandlesToDisplay(DList rsdr_list)
      {
      Enumeration iterator1 = rsdr_list.elements();
      while (iterator1.hasMoreElements())
          {
          RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator1.nextElement();
          Enumeration iterator2 = rsdr.getHandleList().elements();
          while (iterator2.hasMoreElements())
              {
              RotateScaleDragRectangle.RSDragRectangleElement handle_element = (RotateScaleDragRectangle.RSDragRectangleElement) iterator2.nextElement();
              m_interaction_pane.addDisplayObject(handle_element);
              m_dl_overlay_object_list.add(handle_element);
              }
          }
      m_dl_rotate_scale_drag_rectangle_list = rsdr_list;
      }

  /**
   * Only the handles are removed; the current drag rectangle list field is left as it is.
   */
  public void clearRotateScaleHandlesFromDisplay(DList rsdr_list)
      {
      Enumeration iterator1 = rsdr_list.elements();
      while (iterator1.hasMoreElements())
          {
          RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator1.nextElement();
          Enumeration iterator2 = rsdr.getHandleList().elements();
          while (iterator2.hasMoreElements())
              {
              RotateScaleDragRectangle.RSDragRectangleElement handle_element = (RotateScaleDragRectangle.RSDragRectangleElement) iterator2.nextElement();
              m_interaction_pane.removeDisplayObject(handle_element);
              m_dl_overlay_object_list.remove(handle_element);
              }
          }
      }

  public RotateScaleDragRectangle test_rsdr = null;
  /**
   * Transform modes; executeRotateScaleSelections passes 0, the plain forward transform.
   */
  public static final int sm_i_APPLY_FORWARD_TRANSFORM_STATE = 0;
  public static final int sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_STATE = 1;
  public static final int sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_STATE = 2;
  public static final int sm_i_REAPPLY_FORWARD_TRANSFORM_STATE = 3;

  public void setTestRSDR(RotateScaleDragRectangle rsdr)
      {
      test_rsdr = rsdr;
      }

  /** Records an undoable rotate/scale operation for the current drag rectangles,
      applies the transforms and refreshes the handles. */
  public void executeRotateScaleSelections(DList associated_co_ops)
      {
      // Both lists must hold at least one rectangle, so initiateRotateScaleSelection has to run
      // first.
      DebugOutput.println("copying "
              + ((RotateScaleDragRectangle) m_dl_rotate_scale_drag_rectangle_list.at(0)).toString()
              + " and previous "
              + ((RotateScaleDragRectangle) m_dl_previous_rotate_scale_drag_rectangle_list.at(0)).toString());
      // The copy is taken before the operation is recorded, so the operation keeps the current
      // lists while the controller goes on with the copy.
      DList rsdr_list_copy = RotateScaleDragRectangle.copyRSDRList(m_dl_rotate_scale_drag_rectangle_list, false);
      RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rotate_scale_drag_rectangle_list, false);
      RotateScaleObjectsOperation rotate_scale_objects_op = new RotateScaleObjectsOperation(m_dl_rotate_scale_drag_rectangle_list,
              m_dl_previous_rotate_scale_drag_rectangle_list, m_provisional_composite_object, associated_co_ops, this);
      // The operation is registered with the edit manager before the transform is applied.
      m_UndoEditAdmin_myEditManager.addEditableOperation(rotate_scale_objects_op);
      clearRotateScaleHandlesFromDisplay(m_dl_rotate_scale_drag_rectangle_list);
      m_dl_rotate_scale_drag_rectangle_list = rsdr_list_copy;
      clearLatestSplitOperations();
      performRotateScaleTransformsOnSelections(m_dl_rotate_scale_drag_rectangle_list, 0);
      // The transformed rectangles become the new starting shapes, and a fresh copy becomes the
      // editable list for the next drag.
      m_dl_previous_rotate_scale_drag_rectangle_list = m_dl_rotate_scale_drag_rectangle_list;
      m_dl_rotate_scale_drag_rectangle_list = RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rotate_scale_drag_rectangle_list,
              true);
      clearRotateScaleHandlesFromDisplay(m_dl_previous_rotate_scale_drag_rectangle_list);
      // Handles are shown for the fresh list, which is what the next drag edits.
      addRotateScaleHandlesToDisplay(m_dl_rotate_scale_drag_rectangle_list);
      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
      }
  }
