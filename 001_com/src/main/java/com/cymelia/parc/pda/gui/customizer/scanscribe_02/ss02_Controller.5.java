package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AbstractOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.RemoveCOOperation;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.Enumeration;

public class ss02_Controller extends Controller implements ITextEntryRecipient {

    InteractionPane m_interaction_pane;
    DisplayPanel m_display_panel;  

    public DList            m_dl_primary_object_list = null;

    public DList            m_dl_selected_objects_list = new DList();

    // objects taken out of the selection by the last cycleRemoveFromSelection()
    public DList            m_dl_removed_selections;
            
    /**
     * First restores the objects removed by the previous call, then removes the object's next
     * selection option from the selection. Only objects that really were selected are recorded, so
     * the next call restores exactly those.
     */
    public void cycleRemoveFromSelection(RufConcreteObject object) {
        DebugOutput.println("cycleRemoveFromSelection");
        DebugOutput.println("m_dl_selected_objects_list: ");
        s.printRawList(m_dl_selected_objects_list);
        Enumeration iterator = m_dl_removed_selections.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            addSelectedObject(rco);
        }
        DList sel_list = object.getNextSelectionOption();
        DebugOutput.println("sel_list: ");
        s.printRawList(sel_list);
        // The restore above runs before this list is replaced. An object in both the old and the
        // new option ends up removed again and recorded again.
        m_dl_removed_selections = new DList();
        iterator = sel_list.elements(); 
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            if (m_dl_selected_objects_list.contains(rco)) { 
                m_dl_removed_selections.add(rco);
            }             
            m_dl_selected_objects_list.remove(rco);                 
        }
        DebugOutput.println("finally m_dl_selected_objects_list: ");
        s.printRawList(m_dl_selected_objects_list);
    }

    /**
     * translate the selected objects by the given amount.
     * @param delta_x translation in the x direction.
     * @param delta_y translation in the y direction.
     */
    public void translateSelections(int delta_x, int delta_y) {
        if (m_dl_selected_objects_list == null) {
            return;
        }
        // Screen deltas are divided by the zoom to give model units. For example, a 10 pixel drag
        // at zoom 2.0 moves the objects by 5.0.
        float f_zoom = m_display_panel.getZoom();
        float f_delta_x = delta_x / f_zoom;
        float f_delta_y = delta_y / f_zoom;
        Enumeration iterator = m_dl_selected_objects_list.elements();
        while (iterator.hasMoreElements()) {
            PPDRoot aRoot = (PPDRoot) iterator.nextElement();
            // PenStroke is tested first, so a pen stroke always takes its own translate call even
            // if it also implements IRigidPoseTransform.
            if (aRoot instanceof PenStroke) {
                ((PenStroke) aRoot).translate(f_delta_x, f_delta_y, false);
            }
            else if (aRoot instanceof IRigidPoseTransform) {
                ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
            }
            else {
                DebugOutput.println("Can't translate " + aRoot);
            }
        }
        // Overlay objects and encircling indicators move by the same amount, so the feedback stays
        // lined up with the selected objects.
        iterator = m_dl_overlay_object_list.elements();
        while (iterator.hasMoreElements()) {
            PPDRoot aRoot = (PPDRoot) iterator.nextElement();
            if (aRoot instanceof IRigidPoseTransform) {
                ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
            }
            else {
                DebugOutput.println("Can't translate " + aRoot);
            }
        }
        iterator = m_dl_ceri_list.elements();
        while (iterator.hasMoreElements()) {
            PPDRoot aRoot = (PPDRoot) iterator.nextElement();
            if (aRoot instanceof IRigidPoseTransform) {
                ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
            }
            else {
                DebugOutput.println("Can't translate " + aRoot);
            }
        }
    }
    /**
     * Bounding box that encloses the selected objects.
     */
    private BoundingBox m_selectionsBox;

    /**
     * setter for the selectionsBox.
     * @param selectionsBox A valid bounding box after calcSelectionsBox or null.
     */
    public void setSelectionsBox(BoundingBox selectionsBox) {
        m_selectionsBox = selectionsBox;    
    }

    /**
     * recalculates the selections box.
     * @return a valid BoundingBox or null if nothing is selected.
     */
    public IBoundingBox calcSelectionsBox() {
        // The box is the union of the selected and overlay boxes, grown by sm_i_highlightRadius +
        // 1. The encircling indicators' box is added after the grow, so it gets no margin.
        BoundingBox selectedBox = BoundingBox.unionObjectsBoundingBoxes(
                m_dl_selected_objects_list);
        BoundingBox overlayBox =  BoundingBox.unionObjectsBoundingBoxes(
                m_dl_overlay_object_list);
        BoundingBox encirclingBox = BoundingBox.unionObjectsBoundingBoxes(
                m_dl_ceri_list);
        if (selectedBox != null) {
            if (overlayBox != null) {
                // A new box receives the union, so neither input box is written to.
                m_selectionsBox = new BoundingBox();
                Geometry.union(m_selectionsBox, selectedBox, overlayBox);
            }
            else {            
                m_selectionsBox = selectedBox;
            }
        }
        else if (overlayBox != null) {
            m_selectionsBox = overlayBox;
        }
        else {
            m_selectionsBox = null;
        }
        if (m_selectionsBox != null) {
            // With a highlight radius of 2, the box grows by 3.
            m_selectionsBox.grow(Bitmap.sm_i_highlightRadius + 1);        
        }
        // include the box of the encircling region indicators in the
        // selections box
        if (encirclingBox != null) {
            Geometry.union(m_selectionsBox, m_selectionsBox, encirclingBox);
        }
        // The returned box is the same object held in m_selectionsBox, so changes to it also show
        // through getSelectionsBox().
        return m_selectionsBox;          
    }

    /**
     * getter for the selectionsBox.
     * @return A valid bounding box after calcSelectionsBox or null.
     */
    public BoundingBox getSelectionsBox() {
        return m_selectionsBox;
    }
    
    public static class EncirclingRegionIndicator extends BitmapObject {
        public EncirclingRegionIndicator(Bitmap bitmap) {
            super(bitmap);
            // Encircling indicators can be selected by themselves.
            m_self_selectable_p = true;
        }    
    }


    /**
     * Encircling region indicators currently shown in the display.
     */
    public DList m_dl_ceri_list = new DList();
    /**
     * Each indicator is removed from the interaction pane before the list is replaced. Dropping
     * the list alone would leave the indicators on display.
     */
    public void clearCeris() {
        Enumeration iterator = m_dl_ceri_list.elements();
        while (iterator.hasMoreElements()) {
            EncirclingRegionIndicator ceri =
                (EncirclingRegionIndicator) iterator.nextElement();
            m_interaction_pane.removeDisplayObject(ceri);
        }
        m_dl_ceri_list = new DList();
    }

    /**
     * Visual feedback for the selection.
     */
    public DList  m_dl_overlay_object_list = new DList();
    
    /**
     * Return the objects used to make the overlays for the
     * current selection.
     */
    public DList getOverlayObjects() {
        return m_dl_overlay_object_list;
    }
    
    /**
     * Marks a BitmapObject we visually select.
     * @see #refreshSelectedObjectsViewObjects()
     */
    private class BitmapObjectMarker extends SimpleRectangleGraphicObject {
        /** We mark this one. */
        protected BitmapObject m_bitmapObjectWeMark;
        
        protected BitmapObjectMarker(BitmapObject bitmapObjectWeMark) { 
 
            // The marker starts as a unit rectangle at the origin.
            super(0.0F, 0.0F, 1.0F, 1.0F); 
     
            m_bitmapObjectWeMark = bitmapObjectWeMark; 
        } 
    }
                     
 
    /**
     * Marks a PenStroke we visually select.
     * @see #refreshSelectedObjectsViewObjects()
     */
    private class PenStrokeMarker extends SimpleRectangleGraphicObject {
        /** We mark this one. */
        protected PenStroke m_PenStrokeWeMark;
        
        protected PenStrokeMarker(PenStroke PenStrokeWeMark) { 
 
            super(0.0F, 0.0F, 1.0F, 1.0F); 
     
            m_PenStrokeWeMark = PenStrokeWeMark; 
        } 
    }


    /**
     * Change the view perspectives for all the selected elements.
     * The old markers are reset or removed and new marker objects
     * are built for the current selection.
     * @see PenStrokeMarker
     */
    public void refreshSelectedObjectsViewObjects() {
        // Old overlays are undone first. Markers set their marked object's view perspective back
        // to 0, 0, and any other overlay object is removed from the display.
        Enumeration iterator = m_dl_overlay_object_list.elements();
         
        while (iterator.hasMoreElements()) {
            PPDRoot vo = (PPDRoot) iterator.nextElement();
            if (vo instanceof BitmapObjectMarker) {
                m_interaction_pane.setViewPerspectiveMode(
                    ((BitmapObjectMarker) vo).m_bitmapObjectWeMark, 
                    0L, 0L);
            }
            else if (vo instanceof PenStrokeMarker) {
                m_interaction_pane.setViewPerspectiveMode(
                    ((PenStrokeMarker) vo).m_PenStrokeWeMark,
                    0L, 0L);
            } 
            else {
                m_interaction_pane.removeDisplayObject(vo);
            }       
        }
        // The old list is only iterated, never cleared, and is replaced by a fresh one here.
        m_dl_overlay_object_list = new DList();
        iterator = m_dl_selected_objects_list.elements();
        // For each RufConcreteObject make the appropriate marker.
        while (iterator.hasMoreElements()) {
            RufConcreteObject ro = (RufConcreteObject) iterator.nextElement();
            if (ro instanceof BitmapObject) {
                // Bitmaps and pen strokes get a changed view perspective mode plus a marker that
                // remembers them, so the next refresh can set the mode back.
                m_interaction_pane.setViewPerspectiveMode(ro,
                    0L, -4611686018427387904L);
                m_dl_overlay_object_list.add(new BitmapObjectMarker((BitmapObject) ro));
            }
            else if (ro instanceof PenStroke) {
                m_interaction_pane.setViewPerspectiveMode(ro, 
                    0L, -4611686018427387904L);
                m_dl_overlay_object_list.add(new PenStrokeMarker((PenStroke) ro));
            }
            else {
                m_dl_overlay_object_list.add(ro);
            }
        }
        m_interaction_pane.getDisplayPanel().repaint();        
    }
    
    /**
     *  Selected objects are moved to the end of the primary object list
     *  and of the display objects, keeping their relative order.
     */
    public void bringSelectedItemsToFront() { 
        DList disp = m_interaction_pane.getDisplayObjects();
        DList bring_to_front_list = new DList();
        // we'll affect the selected objects, so don't 
        // maintain any old splitCO lists.
        clearLatestSplitOperations();
        // collect the selected objects in primary list order
        Enumeration iterator = m_dl_primary_object_list.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();        
            if ((m_dl_selected_objects_list.contains( rco))) {
                bring_to_front_list.add(rco);
            }    
        }

        iterator = bring_to_front_list.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            // relative ordering of primary_object_list maintained
            m_dl_primary_object_list.remove(rco);
            m_dl_primary_object_list.add(rco);       
            // move objects in the selection set in the display objects
            disp.remove(rco);
            // The display objects get the same moves in primary list order; their own current
            // order is not consulted.
            disp.add(rco);
        }
        m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }
    
    /**
     *  Selected objects are moved to the start of the primary object list
     *  and of the display objects, keeping their relative order.
     */
    public void sendSelectedItemsToBack() { 
        DList disp = m_interaction_pane.getDisplayObjects();
        DList send_to_back_list = new DList();
        // we'll affect the selected objects, so don't 
        // maintain any old splitCO lists.
        clearLatestSplitOperations();
        // collect the selected objects in primary list order
        Enumeration iterator = m_dl_primary_object_list.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();        
            if ((m_dl_selected_objects_list.contains( rco))) {
                send_to_back_list.add(rco);
            }    
        }
        // send to back - reverse order of sorting
        send_to_back_list.reverse();

        iterator = send_to_back_list.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            // relative ordering of primary_object_list maintained
            m_dl_primary_object_list.remove(rco);
            m_dl_primary_object_list.insert(0,rco);       
            // move objects in the selection set in the display objects
            disp.remove(rco);
            disp.insert(0,rco);
        }
        m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }

    public RufConcreteObject m_last_pressed_rco = null;
    public void setLastPressedRCO(RufConcreteObject rco){
        m_last_pressed_rco = rco;
    }
    
    public RufConcreteObject getLastPressedRCO(){
        return m_last_pressed_rco;
    }
    
    
    public CompositeObject m_provisional_composite_object = null;
    public CompositeObject m_existing_composite_object = null;

    /**
     * Creates a provisional composite for the selected objects, or reuses an
     * existing composite that represents exactly these objects.
     */
    public void createProvisionalCompositeObjectForSelection() {
        
        // a composite is only needed for more than one selected object
        if (m_dl_selected_objects_list.size() < 2) {
            DebugOutput.println("zero or one object, no need to deal with provisional composites");
            m_provisional_composite_object = null;
        }
        else {
            // look for an existing composite with the same support objects
            m_provisional_composite_object = returnExistingCompositeObjectRepresentingObjects(m_dl_selected_objects_list);   
            
            if (m_provisional_composite_object == null) {
                
                // else create a new CO
                m_provisional_composite_object = new CompositeObject((DList) m_dl_selected_objects_list.clone(), false);         
                m_provisional_composite_object.setSelfSelectable(true);
                    
                DebugOutput.println("created new provisional_composite_object: " + 
                        m_provisional_composite_object.toString());
            }
            else {
                    
                   DebugOutput.println("provisional_composite_object exists already: " + 
                        m_provisional_composite_object.toString());   
            }
        }
    }
    /**
     * makes sure that any earlier provisional composite selection is not affected
     */
    public void nullifyAnyProvisionalCompositeSelection() {

        m_provisional_composite_object = null;
    }
    /**
     * Adds the provisional composite's support role to its support atoms.
     * @return true if the support role was added, false if there is no
     * provisional composite or it is already supported.
     */
    public boolean promoteAnyProvisionalCompositeSelection(){ 
     
        if (m_provisional_composite_object != null) {
            
            // Only the first support atom is checked. If it already supports the composite, the
            // composite counts as promoted.
            RufConcreteObject rco = (RufConcreteObject)m_provisional_composite_object.getSupportAtoms().at(0);
            // already promoted
            if (rco.getDirectlySupportedRufObjects().contains(m_provisional_composite_object)) {
                return false;
            } 
            else {
                m_provisional_composite_object.addSelfSupportRoleToSupportAtoms(1);
            } 
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * resize the provisional composite's bounding box to fit its current support.
     */
    public void resizeAnyProvisionalCompositeSelection(){
        
        if (m_provisional_composite_object != null){
            DebugOutput.println("resizing provisional composite selection " + m_provisional_composite_object.toString());
            m_provisional_composite_object.resizeBBoxForCurrentSupport();   
        }else{
            DebugOutput.println("no  provisional composite selection to resize ");  
        }

    }
    
    /**
     * deletes the CO support role from each of the support objects of a composite.
     */
    public void unGroupCompositeObject(CompositeObject co){
        if (co == null){
            DebugOutput.println("Unexpected null CompositeObject co in unGroupCompositeObject");
            return;
        }
        // A null composite is reported and ignored.
        co.eliminateSelfSupportRoleFromSupportAtoms();         
    }

    /**
     * Ungroups every composite supported by the given objects.
     * @param rco_list
     */        
    public void removeRCOsGroupMemberships(DList rco_list){
        // Composites are gathered into a separate list before any is ungrouped, so ungrouping does
        // not happen while the support roles are being walked.
        DList co_list = gatherCOsSupportedByRCOs(rco_list);
        Enumeration iterator = co_list.elements();
        while (iterator.hasMoreElements()) {
            CompositeObject co = (CompositeObject) iterator.nextElement(); 
            unGroupCompositeObject(co);
        }
    }        

    /**
     * Looks for a Composite Object representing the same RufObjects.
     * The given list is sorted with ms_ppdid_comparator so that it can be
     * compared with the lexigraphically sorted support objects of a composite.
     * 
     * @param rco_list
     * @return CompositeObject that exists already or null
     */
    public CompositeObject returnExistingCompositeObjectRepresentingObjects(DList rco_list){
        boolean composite_exists_already_p = false;
        
        // The first element is read before the sort, so candidates come only from the selectables
        // of the object that was first in the caller's order.
        RufConcreteObject first_selected_rco = (RufConcreteObject) rco_list.at(0);
                        
        // just need to find one existing co which matches the currently selected rcos
        // sort rcos by ppdid so they match up with CO support atom list ordering
        Sorting.sort(rco_list, PPDRoot.ms_ppdid_comparator);
        
        Enumeration iterator = (first_selected_rco.getSelectables()).elements();
        while (iterator.hasMoreElements()) {
            RufObject ro = (RufObject) iterator.nextElement();
            if (ro instanceof CompositeObject) { 
                if (rco_list.equals(
                        ((CompositeObject) ro).getSupportAtomsSupportL().getLexigraphicallySortedSupportObjects())) {
                    return (CompositeObject) ro;
                }
            }
        }
        return null;
    }
    
    /**
     * used when RCOs are removed, replaced or moved.
     * 
     * Every CO supported by the moved RCOs is replaced by new COs for the
     * remaining and, where they left the CO's bounding box, the moved RCOs.
     * The old COs lose their support roles.
     * 
     * @param moved_rco_list - may be a single element
     * @param removed_p - whether removal or modification operation.
     * @param replacing_p - whether the removed RCOs are being replaced.
     * @return the remove and add CO operations, in reverse order
     */
    public DList restructureCompositeObjectsForMovedRCOs(DList moved_rco_list, 
                                                         boolean removed_p,
                                                         boolean replacing_p){
        DList eliminated_co_list = new DList();
        DList added_co_list = new DList();
        DList operation_list = new DList();
        
        DList co_list = gatherCOsSupportedByRCOs(moved_rco_list);
        
        DebugOutput.println("restructureCompositeObjectsForMovedRCOs   co_list: ");
    
        s.printRawList(co_list);
        // Each composite supported by any moved object is handled once, because the gathered list
        // holds no duplicates.
        s.utility_list = co_list;
        Enumeration iterator = co_list.elements(); 
        while (iterator.hasMoreElements()) {
            
            boolean eliminate_co_p = true;
            CompositeObject co = (CompositeObject) iterator.nextElement();
            // the moved RCOs which actually support this composite
            DList moved_support_rcos = 
                Util.setIntersection(moved_rco_list, co.getSupportAtoms());
           
            DebugOutput.println("!!RCOs outside BBOx of CO " + co.toString() + " : "
                    + " removed_p flag: " + removed_p);
            s.printRawList(co.returnRCOsOutsideBBox(moved_support_rcos));  
      
            if (removed_p) {
                DList remaining_supporting_rcos = 
                    Util.setDifference(co.getSupportAtoms(),  moved_rco_list);
                
                // A remainder of zero or one object gets no composite, because a composite is
                // built only for two or more objects.
                if (remaining_supporting_rcos.size() > 1) { 
                    // if the remaining supports comprise a composite 
                    // that exists then we needn't worry about adding it
                    if (returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos) == null
                            || returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos) == co) {    
                           
                        CompositeObject replacement_co = new CompositeObject(remaining_supporting_rcos, false);
                        replacement_co.setSelfSelectable(true);
                        // link the replacement co to the supports of the affected co
                        replacement_co.replaceOtherWithSelfInSupportingROs(co);
                           
                        added_co_list.add(replacement_co);
                        DebugOutput.println(" new CO: " + replacement_co.toString() + " for " + remaining_supporting_rcos.size() + " remaining RCOs");
                    } //composite doesn't exist already 
                } // remainder are more than one RCO
                // When the objects are being replaced and none of the old supports remain, the
                // composite keeps its support roles and gets no remove operation.
                if (replacing_p && remaining_supporting_rcos.size() == 0) {
                    // all supports are being replaced: keep the CO
                    eliminate_co_p = false;
                }
            } else { // moving

               // all moved objects outside bbox of co
               if (co.returnRCOsOutsideBBox(moved_support_rcos).size() == 
                    moved_support_rcos.size()) {
                    
                if (moved_support_rcos.size() > 1) { // if are more than one RCO
                    // if the moved supports comprise a composite 
                    // that exists then we needn't worry about adding it
                    if (returnExistingCompositeObjectRepresentingObjects(moved_support_rcos) == null
                            || returnExistingCompositeObjectRepresentingObjects(moved_support_rcos) == co) {
                            
                        CompositeObject replacement_co = new CompositeObject(moved_support_rcos, false);
        
                        replacement_co.setSelfSelectable(true);
                        // link the replacement co to the supports of the affected co
                        replacement_co.replaceOtherWithSelfInSupportingROs(co);
                            
                        added_co_list.add(replacement_co);      
                        DebugOutput.println(" new CO: " + replacement_co.toString() + " for " + moved_support_rcos.size() + " moved RCOs");
                    } // new composite doesn't exist already 
                } // more than one move RCO
                        
                DList remaining_supporting_rcos = 
                    Util.setDifference(co.getSupportAtoms(),  moved_rco_list);
                
                if (remaining_supporting_rcos.size() > 1) { 
                    // if the remaining supports comprise a composite 
                    // that exists then we needn't worry about adding it
                    if (returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos) == null
                            || returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos) == co) {
                                
                        CompositeObject replacement_co = new CompositeObject(remaining_supporting_rcos, false);
    
                        replacement_co.setSelfSelectable(true);
                        // link the replacement co to the supports of the affected co
                        replacement_co.replaceOtherWithSelfInSupportingROs(co);
                                
                        added_co_list.add(replacement_co);      
                        DebugOutput.println(" new CO: " + replacement_co.toString() + " for " + remaining_supporting_rcos.size() + " remaining RCOs");
                    } // composite doesn't exist already 
                } // remainder are more than one RCO
                            
               } else {                
                   // some moved objects are still inside the CO's bbox:
                   // replace the CO by a new one with the same support
                   CompositeObject replacement_co = new CompositeObject(co.getSupportAtoms(), false);
                                
                    replacement_co.setSelfSelectable(true);
                     
                   DebugOutput.println(" new CO: " + replacement_co.toString() + " replacing " + co.toString() + " support size: " + co.getSupportAtoms().size());
                   
                   replacement_co.replaceOtherWithSelfInSupportingROs(co);
                   
                   added_co_list.add(replacement_co);
                }
             
            } // if this a removal operation

            
            // Support roles are removed here, straight away; the returned operations only record
            // the change.
            if (eliminate_co_p) {
                // eliminate old co's support roles in PPD
                co.eliminateSelfSupportRoleFromSupportAtoms(); 
                eliminated_co_list.add(co); 
            }               
      
        } // while iterate over co_list
 
        DebugOutput.println(" eliminated " + eliminated_co_list.size() + 
                " COs  and added " + added_co_list.size() + " COs");
               

        iterator = eliminated_co_list.elements(); 
        while (iterator.hasMoreElements()) {
            CompositeObject eliminated_co = (CompositeObject) iterator.nextElement();
            AbstractOperation operation = new RemoveCOOperation(eliminated_co, this);
        
             operation_list.add(operation);   
            
        }
         
        iterator = added_co_list.elements(); 
        while (iterator.hasMoreElements()) {
            CompositeObject replacement_co = (CompositeObject) iterator.nextElement();
            AbstractOperation operation = new AddCOOperation(replacement_co, this);
        
             operation_list.add(operation);   
            
        } 
        // Removals are listed before additions and the list is then reversed, so additions come
        // first, each group in reverse. For example, eliminated [X] and added [Y, Z] return [Add
        // Z, Add Y, Remove X].
        operation_list.reverse();

        return operation_list;
 
    }
    /**
     * Gathers the COs supported by the given RCOs.
     * 
     * @param rco_list - support objects for some set of COs
     * @return list of the COs currently supported by the rco_list objects
     */
    public DList gatherCOsSupportedByRCOs(DList rco_list){
        DList co_list = new DList();
        Enumeration iterator = rco_list.elements(); 
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            OrderedSet cosr_roles = 
                rco.getRelationsOfType("RufObjectSupportRole");
        
            // Objects with no support roles are skipped.
            if (cosr_roles != null) { 
                Enumeration iterator2 = cosr_roles.elements();
            
                while (iterator2.hasMoreElements()) {
                    RufObjectSupportRole cosr = 
                        (RufObjectSupportRole) iterator2.nextElement();
                    // Every support role found here is cast to CompositeObject, so any other
                    // supported type would throw ClassCastException.
                    CompositeObject co = (CompositeObject) cosr.getSupportedObject();
                
                    // A composite supported by several of the given objects is listed once.
                    if (!co_list.contains(co)){
                        co_list.add(co);
                    }
                }
            }
        }
        return co_list;

    }
}
