package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.graphicObjects.ClosedGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolylineGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import java.util.Enumeration;

public class ss05_Controller extends Controller implements ITextEntryRecipient {
    public InteractionPane m_interaction_pane;
    public DisplayPanel m_display_panel;
    public ss05_Customizer m_customizer;
    public int m_ss_or_ink_mode;
    
    /** Hierarchy of selectables. */
    public DList m_dl_primary_object_list = null;
    /** Hierarchy of selected objects. */
    public DList m_dl_selected_objects_list = new DList();
    /** Distance tolerance for polyline splitAndMergeApproximate. */
    public float m_polyline_split_and_merge_distance_tol = 4.0F;
    /**
     * Cycling support: by keeping track of the last added selections,
     * we enable cycling among them to retain a new "current" selection.
     */
    public DList m_dl_added_selections;
    /**
     * Cycling support: by keeping track of the last removed selections,
     * we enable cycling among them to retain a new "current" deselection.
     */
    public DList m_dl_removed_selections;

    /**
     * Always returns true. Only the first AlternativeFormalityRelatedInterpretation relation is
     * checked. If its counterpart is not a GraphicObject, a new formal object is built even though
     * a relation already exists.
     */
    public boolean verifyOrCreateGraphicObjectForSinglePenStroke(PenStroke pen_stroke) {
        // a stroke that already has a graphic-object interpretation needs nothing new
        OrderedSet afri_roles = pen_stroke.getRelationsOfType("AlternativeFormalityRelatedInterpretation");

        if (afri_roles != null) {
            Enumeration roles_iterator = afri_roles.elements();

            if (roles_iterator.hasMoreElements()) {
                AlternativeFormalityRelatedInterpretation afri =
                    (AlternativeFormalityRelatedInterpretation) roles_iterator.nextElement();
                RufConcreteObject counterpart_rco = (RufConcreteObject) afri.getRelatedToObject();

                if (counterpart_rco instanceof GraphicObject) {
                    return (true);
                }
            }
        }

        PenPath pen_path = pen_stroke.getPath();
        boolean penpath_appears_closed_p = pen_path.penPathAppearsClosed();
        RufConcreteObject formal_rco;

        // Closed-looking strokes are fitted as a closed shape. Open ones are simplified to a
        // polyline within m_polyline_split_and_merge_distance_tol units. In both branches the
        // stroke gets formality 1 and the formal object 2, and the selectable list starts with the
        // null object followed by the object itself.
        if (penpath_appears_closed_p) {
            Polygon polygon = new Polygon(pen_path);
            ClosedGraphicObject closed_go = GraphicObject.fitGraphicObjectToPolygon(polygon);

            formal_rco = closed_go;
            formal_rco.addSelectable(RufObject.m_null_ruf_object);
            formal_rco.addSelectable(formal_rco);
            formal_rco.setSelfSelectable(true);
            pen_stroke.setFormalityLevel(1);
            formal_rco.setFormalityLevel(2);
        } else {
            Path beautified_path = pen_path.splitAndMergeApproximate(m_polyline_split_and_merge_distance_tol);

            formal_rco = new PolylineGraphicObject(beautified_path);
            formal_rco.addSelectable(RufObject.m_null_ruf_object);
            formal_rco.addSelectable(formal_rco);
            formal_rco.setSelfSelectable(true);
            pen_stroke.setFormalityLevel(1);
            formal_rco.setFormalityLevel(2);
        }
        AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(pen_stroke,
            formal_rco);
        return (true);
    }

    public void addSelectedObjects(DList list) {
        Enumeration selected_objects_erator = list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            Object each_object = selected_objects_erator.nextElement();

            if (!m_dl_selected_objects_list.contains(each_object)) {
                m_dl_selected_objects_list.add(each_object);
            }
        }

        if (m_dl_selected_objects_list.size() > 0) {
            m_interaction_pane.selectionsExist(true);
        } else {
            m_interaction_pane.selectionsExist(false);
        }

        setMenuEnablementsAfterSelectionChanges();
    }

    /**
     * Each listed object flips state. An object listed twice flips twice and ends where it
     * started.
     */
    public void toggleSelectedObjects(DList list) {
        Enumeration selected_objects_erator = list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            Object each_object = selected_objects_erator.nextElement();

            if (!m_dl_selected_objects_list.contains(each_object)) {
                m_dl_selected_objects_list.add(each_object);
            } else {
                m_dl_selected_objects_list.remove(each_object);
            }
        }

        if (m_dl_selected_objects_list.size() > 0) {
            m_interaction_pane.selectionsExist(true);
        } else {
            m_interaction_pane.selectionsExist(false);
        }

        setMenuEnablementsAfterSelectionChanges();
    }

    /**
     * Unlike the list-taking variants, this does not update selectionsExist on the interaction
     * pane. Callers must keep that flag right themselves.
     */
    public void addSelectedObject(RufConcreteObject rco) {
        if (!m_dl_selected_objects_list.contains(rco)) {
            m_dl_selected_objects_list.add(rco);
        }
        setMenuEnablementsAfterSelectionChanges();
    }

    /**
     * As with addSelectedObject, selectionsExist is left unchanged.
     */
    public void removeSelectedObject(RufConcreteObject rco) {
        m_dl_selected_objects_list.remove(rco);
        setMenuEnablementsAfterSelectionChanges();
    }

    public void removeSelectedObjects(DList list) {
        Enumeration selected_objects_erator = list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            Object each_object = selected_objects_erator.nextElement();

            m_dl_selected_objects_list.remove(each_object);
        }

        if (m_dl_selected_objects_list.size() > 0) {
            m_interaction_pane.selectionsExist(true);
        } else {
            m_interaction_pane.selectionsExist(false);
        }
        setMenuEnablementsAfterSelectionChanges();
    }


    /**
     * Every primary object becomes self-selectable again, which clears any anchoring. The
     * selection is a clone, so later changes to it leave the primary list unchanged. Requires
     * m_dl_primary_object_list to be set.
     */
    public void selectAll() {
        Enumeration selected_objects_erator = m_dl_primary_object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            rco.setSelfSelectable(true);
        }

        m_dl_selected_objects_list = (DList) m_dl_primary_object_list.clone();
        refreshSelectedObjectsViewObjects();
        m_customizer.m_menuItem_EditSelectAnchored.setEnabled(false);
        m_customizer.removeAnchorButton();

        if (m_dl_selected_objects_list.size() > 0) {
            m_interaction_pane.selectionsExist(true);
            // A provisional composite object is made only when two or more objects are selected.
            if (m_dl_selected_objects_list.size() > 1) {
                createProvisionalCompositeObjectForSelection();
            }
            if (m_ss_or_ink_mode == 1) {
                setActionState(2);
            } else {
                setActionState(100);
            }
        } else {
            m_interaction_pane.selectionsExist(false);
            setMenuEnablementsAfterSelectionChanges();
            returnToNothingState();
        }
        // In mode 2 the command popup appears even when nothing was selected.
        if (m_ss_or_ink_mode == 2) {
            showBringUpCommandsPopupMenuForSelectedObjects();
        }
        setMenuEnablementsAfterSelectionChanges();
    }


    /**
     * The display panel gets a clone, so it never shares the controller's list. Unlike
     * clearSelectedObjectsList, selection indices are not reset and the action state is unchanged.
     */
    public void deselectAll() {
        // set m_dl_selected_objects_list to empty list
        m_dl_selected_objects_list = new DList();
        m_display_panel.setSelections((DList) m_dl_selected_objects_list.clone());
        m_interaction_pane.selectionsExist(false);
        clearCeris();
        m_display_panel.repaint();
    }

    /**
     * An anchored object is one that is not self-selectable. The selection is cleared before the
     * overlays are rebuilt, so no markers remain for the objects just anchored.
     */
    public void anchorObjects(DList object_list) {
        clearLatestSplitOperations();

        Enumeration selected_objects_erator = object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            rco.setSelfSelectable(false);
        }
        deselectAll();
        // The menu item and the anchor button are enabled only when something was actually
        // anchored.
        if (object_list.size() > 0) {
            m_customizer.m_menuItem_EditSelectAnchored.setEnabled(true);
            m_customizer.addAnchorButton();
        }
        refreshSelectedObjectsViewObjects();
    }

    /**
     * True as soon as one object is anchored. An empty list gives false.
     */
    public boolean anyAnchoredObjectsHere(DList object_list) {
        Enumeration selected_objects_erator = object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            if (!rco.m_self_selectable_p) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * True as soon as one object is not anchored. An empty list gives false.
     */
    public boolean anyUnanchoredObjectsHere(DList object_list) {
        Enumeration selected_objects_erator = object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            if (rco.m_self_selectable_p) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * Holding shift adds to the existing selection instead of replacing it. Each anchored object
     * is unanchored as it is selected.
     */
    public void selectAnchoredObjects() {
        if (!getShiftKeyDown()) {
            m_dl_selected_objects_list = new DList();
        }
        Enumeration selected_objects_erator = m_dl_primary_object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            if (!rco.m_self_selectable_p) {
                rco.setSelfSelectable(true);
                m_dl_selected_objects_list.add(rco);
            }
        }

        if (m_dl_selected_objects_list.size() > 0) {
            m_interaction_pane.selectionsExist(true);
            if (m_ss_or_ink_mode == 1) {
                setActionState(2);
            } else {
                showBringUpCommandsPopupMenuForSelectedObjects();
                setActionState(100);
            }
        } else {
            m_interaction_pane.selectionsExist(false);
            returnToNothingState();
        }
        m_customizer.m_menuItem_EditSelectAnchored.setEnabled(false);
        m_customizer.removeAnchorButton();
        refreshSelectedObjectsViewObjects();
    }

    public void clearSelectedObjectsList() {
        // Indices must be reset while the old list is still reachable, because it is discarded on
        // the next line.
        RufObject.resetROsCurrentSelectionIndices(m_dl_selected_objects_list);
        m_dl_selected_objects_list = new DList();
        clearCeris();
        m_interaction_pane.selectionsExist(false);
        returnToNothingState();
    }

    public void resetAllObjectsCurrentSelectionIndices() {
        Enumeration selected_objects_erator = m_dl_primary_object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            rco.resetCurrentSelectionIndex();
        }
    }

    /**
     * Replaces the whole selection with the object's next option. addSelectedObjects then updates
     * the pane flag and the menus.
     */
    public void cycleSelection(RufConcreteObject object) {
        m_dl_selected_objects_list = new DList();
        DList sel_list = object.getNextSelectionOption();

        addSelectedObjects(sel_list);
    }

    /**
     * Only objects not already selected are recorded in m_dl_added_selections. The next cycle step
     * then undoes just those. For example, with A selected and an option of {A, B}, only B is
     * recorded.
     */
    public void initiateCycleAddToSelection(RufConcreteObject object) {
        DList sel_list = object.getNextSelectionOption();

        m_dl_added_selections = new DList();
        Enumeration selected_objects_erator = sel_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            if (!m_dl_selected_objects_list.contains(rco)) {
                m_dl_added_selections.add(rco);
            }
            addSelectedObject(rco);
        }
    }

    /**
     * The objects added by the previous cycle step are removed before the next option is added.
     * Objects selected before cycling began were never recorded, so they stay selected.
     */
    public void cycleAddToSelection(RufConcreteObject object) {
        // unselect last cyclic selections
        Enumeration selected_objects_erator = m_dl_added_selections.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            m_dl_selected_objects_list.remove(rco);
        }

        DList sel_list = object.getNextSelectionOption();

        m_dl_added_selections = new DList();
        selected_objects_erator = sel_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            if (!m_dl_selected_objects_list.contains(rco)) {
                m_dl_added_selections.add(rco);
            }
            addSelectedObject(rco);
        }
    }

    /**
     * Only objects that were selected when removed are recorded, so the next step reselects
     * exactly those.
     */
    public void initiateCycleRemoveFromSelection(RufConcreteObject object) {
        DList sel_list = object.getNextSelectionOption();

        m_dl_removed_selections = new DList();
        Enumeration selected_objects_erator = sel_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            if (m_dl_selected_objects_list.contains(rco)) {
                m_dl_removed_selections.add(rco);
            }
            m_dl_selected_objects_list.remove(rco);
        }
    }

    /**
     * The objects removed by the previous step are reselected first. Only those that were actually
     * selected were recorded, so this restores the selection as it was before that step.
     */
    public void cycleRemoveFromSelection(RufConcreteObject object) {
        // reselect last cyclic deselections
        Enumeration selected_objects_erator = m_dl_removed_selections.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            addSelectedObject(rco);
        }

        DList sel_list = object.getNextSelectionOption();

        m_dl_removed_selections = new DList();
        selected_objects_erator = sel_list.elements();
        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            if (m_dl_selected_objects_list.contains(rco)) {
                m_dl_removed_selections.add(rco);
            }
            m_dl_selected_objects_list.remove(rco);
        }
        DebugOutput.println("finally m_dl_selected_objects_list: ");
        s.printRawList(m_dl_selected_objects_list);
    }

    
    public boolean m_trigger = false;
    public boolean m_mouse_has_exited = false;
    
    public boolean getMouseHasExited() {
        return m_mouse_has_exited;
    }

    public void setMouseHasExited(boolean val) {
        m_mouse_has_exited = val;
    }

    /**
     * When m_trigger is set, this call moves nothing and only clears the flag, so exactly one
     * translate request is skipped. Screen deltas are divided by the zoom, so a 10 pixel drag at
     * zoom 2.0 moves objects 5.0 units.
     */
    public void translateSelections(int delta_x, int delta_y) {
        if (m_trigger) {
            DebugOutput.println("actually not translateSelections(" + delta_x + ", " + delta_y + ")");
            m_trigger = false;
        } else {
            // Only the selection list is checked for null. The overlay and indicator lists are
            // never null here, since each is always assigned a new DList.
            if (m_dl_selected_objects_list == null)
                return;
            float f_zoom = m_display_panel.getZoom();
            float f_delta_x = delta_x / f_zoom;
            float f_delta_y = delta_y / f_zoom;

            // the ordinary selections get translated
            for (Enumeration erator = m_dl_selected_objects_list.elements(); erator.hasMoreElements();) {
                PPDRoot aRoot = (PPDRoot) erator.nextElement();

                if (aRoot instanceof IRigidPoseTransform) {
                    ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
                    ((IBoundingBox) aRoot).getBoundingBox();
                } else
                    DebugOutput.println("Can't translate " + aRoot);
            }

            // the view mode overlays get translated
            for (Enumeration erator = m_dl_overlay_object_list.elements(); erator.hasMoreElements();) {
                PPDRoot aRoot = (PPDRoot) erator.nextElement();

                if (aRoot instanceof IRigidPoseTransform) {
                    ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
                    ((IBoundingBox) aRoot).getBoundingBox();
                } else
                    DebugOutput.println("Can't translate " + aRoot);
            }

            // the encircling region indicators get translated
            for (Enumeration erator = m_dl_ceri_list.elements(); erator.hasMoreElements();) {
                PPDRoot aRoot = (PPDRoot) erator.nextElement();

                if (aRoot instanceof IRigidPoseTransform)
                    ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
                else
                    DebugOutput.println("Can't translate " + aRoot);
            }
        }
    }
    
    private BoundingBox m_selectionsBox;
    public void setSelectionsBox(BoundingBox selectionsBox) { m_selectionsBox = selectionsBox; }
    /**
     * Selected and overlay boxes are unioned and then grown by the highlight radius plus one, so a
     * radius of 3 grows the box by 4 on each side. The encircling box is added after growing, so
     * it is not grown. The result is stored and is what getSelectionsBox returns later.
     */
    public IBoundingBox calcSelectionsBox() {
        BoundingBox selectedBox = BoundingBox.unionObjectsBoundingBoxes(m_dl_selected_objects_list);
        
        BoundingBox overlayBox = BoundingBox.unionObjectsBoundingBoxes(m_dl_overlay_object_list);
        BoundingBox encirclingBox = BoundingBox.unionObjectsBoundingBoxes(m_dl_ceri_list);
        if (selectedBox != null) {
            if (overlayBox != null) {
                m_selectionsBox = new BoundingBox();
                Geometry.union(m_selectionsBox, selectedBox, overlayBox);
            } else
                m_selectionsBox = selectedBox;
        } else if (overlayBox != null) {
            m_selectionsBox = overlayBox;
        } else
            m_selectionsBox = null;

        if (m_selectionsBox != null) // given a value, grow it for improved redraw
            m_selectionsBox.grow(Bitmap.sm_i_highlightRadius + 1);

        if (encirclingBox != null) // factor in the round encircling region indicator objects
            Geometry.union(m_selectionsBox, m_selectionsBox, encirclingBox);

        return m_selectionsBox;
    }
    public BoundingBox getSelectionsBox() { return m_selectionsBox; }
    
    public DList m_dl_overlay_object_list = new DList();
    public DList getOverlayObjects() {return m_dl_overlay_object_list;}
    
    /**
     * A 1 by 1 rectangle at the origin that only records which bitmap it stands for. Its geometry
     * is not derived from the bitmap.
     */
    private class BitmapObjectMarker extends SimpleRectangleGraphicObject {
        protected BitmapObject m_bitmapObjectWeMark;

        protected BitmapObjectMarker(BitmapObject bitmapObjectWeMark) {
            super((float) 0.0, (float) 0.0, (float) 1.0, (float) 1.0);
            m_bitmapObjectWeMark = bitmapObjectWeMark;

        }
    }
    private class PenStrokeMarker extends SimpleRectangleGraphicObject {
        protected PenStroke m_PenStrokeWeMark;

        protected PenStrokeMarker(PenStroke PenStrokeWeMark) {
            super((float) 0.0, (float) 0.0, (float) 1.0, (float) 1.0);
            m_PenStrokeWeMark = PenStrokeWeMark;

        }
    }
    private class GraphicObjectMarker extends SimpleRectangleGraphicObject {
        protected GraphicObject m_GraphicObjectWeMark;

        protected GraphicObjectMarker(GraphicObject GraphicObjectWeMark) {
            super((float) 0.0, (float) 0.0, (float) 1.0, (float) 1.0);
            m_GraphicObjectWeMark = GraphicObjectWeMark;

        }
    }

    /* encircling region indicators shown alongside the current selection */
    public DList m_dl_ceri_list = new DList();

    /**
     * Indicators are removed from the pane before the list is dropped. Otherwise they would stay
     * displayed with no reference left to remove them.
     */
    public void clearCeris() {
        for (Enumeration erator = m_dl_ceri_list.elements(); erator.hasMoreElements();) {
            EncirclingRegionIndicator ceri = (EncirclingRegionIndicator) erator.nextElement();

            m_interaction_pane.removeDisplayObject(ceri);
        }
        m_dl_ceri_list = new DList();
    }

    /**
     * Indicators are self-selectable as soon as they are created.
     */
    public static class EncirclingRegionIndicator extends BitmapObject {
        public EncirclingRegionIndicator(Bitmap bitmap) {
            super(bitmap);
            m_self_selectable_p = true;
        }
    }
    
    /**
     * The first pass returns each marked object to perspective mode 0, 0 and takes other overlays
     * off the pane. This must finish before the list is replaced, because the old markers are the
     * only record of which objects were put into the selected mode.
     */
    public void refreshSelectedObjectsViewObjects()
    /** creates/updates a parallel list of view-objects for the selected objects,
     * for drawing in DisplayPanel
     */ {
        /* clear out the old one*/
        for (Enumeration erator = m_dl_overlay_object_list.elements(); erator.hasMoreElements();) {
            PPDRoot vo = (PPDRoot) erator.nextElement();
            if (vo instanceof BitmapObjectMarker)
                m_interaction_pane.setViewPerspectiveMode(((BitmapObjectMarker) vo).m_bitmapObjectWeMark, 0L, 0L);
            else if (vo instanceof PenStrokeMarker)
                m_interaction_pane.setViewPerspectiveMode(((PenStrokeMarker) vo).m_PenStrokeWeMark, 0L, 0L);
                else if (vo instanceof GraphicObjectMarker)
                m_interaction_pane.setViewPerspectiveMode(((GraphicObjectMarker) vo).m_GraphicObjectWeMark, 0L, 0L);
            else {
                m_interaction_pane.removeDisplayObject(vo);
            }
        }
        m_dl_overlay_object_list = new DList();

        /* create a new one*/
        for (Enumeration erator = m_dl_selected_objects_list.elements(); erator.hasMoreElements();) {
            RufConcreteObject ro = (RufConcreteObject) erator.nextElement();

            // Bitmaps, strokes and graphic objects are drawn through a marker that holds the
            // object. Any other selected object is placed in the overlay list itself.
            if (ro instanceof BitmapObject) {
                m_interaction_pane.setViewPerspectiveMode(ro, 0L, -4611686018427387904L);
                m_dl_overlay_object_list.add(new BitmapObjectMarker((BitmapObject) ro));
            } else if (ro instanceof PenStroke) {
                m_interaction_pane.setViewPerspectiveMode(ro, 0L, -4611686018427387904L);
                m_dl_overlay_object_list.add(new PenStrokeMarker((PenStroke) ro));
            } else if (ro instanceof GraphicObject) {
                m_interaction_pane.setViewPerspectiveMode(ro, 0L, -4611686018427387904L);
                m_dl_overlay_object_list.add(new GraphicObjectMarker((GraphicObject) ro));
            } else
                m_dl_overlay_object_list.add(ro);

        }

        if (m_dl_selected_objects_list.size() == 0)
            m_interaction_pane.selectionsExist(false);
        else
            m_interaction_pane.selectionsExist(true);

        m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }
}
