/*
 * Wraps one rotate/scale drag as an undoable operation that replays stored
 * RotateScaleDragRectangle lists through the controller. Undo runs two transform passes: the
 * previous rectangles are applied forward, then the current rectangles inversely. Redo re-applies
 * only the current rectangles forward. While the controller is awaiting rotate/scale selections,
 * both directions also rebuild the on-screen handles. Both directions refit the optional
 * composite's bounding box and repaint the pane. Undo handles the associated operations after its
 * own changes, and redo handles them before.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.RotateScaleDragRectangle;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/*
 * Create an operation to wrap rotate/scale action.
 * The rotate/scale state is recorded as DLists of RotateScaleDragRectangle
 * objects (m_dl_rsdr_list and m_dl_previous_rsdr_list).
 * Undoing rotate/scale is a matter of re-applying the previous
 * transforms to the selections.
 */


public class RotateScaleObjectsOperation extends AbstractOperation {

    /**
     * Performs the transforms, holds the handle lists and action state, and supplies the
     * interaction pane that is repainted at the end of each undo and redo.
     */
    ss05_Controller m_controller;
    /**
     * May be null; when set, its bounding box is refitted after the transforms in both undo and
     * redo.
     */
    CompositeObject m_composite_object;
    /**
     * AbstractOperation entries, may be null; undone after this operation's own changes and redone
     * before them, in list order both times.
     */
    DList m_associated_operations;

    // m_dl_rsdr_list is a DList of RotateScaleDragRectangle objects

    DList m_dl_rsdr_list;
    /**
     * Rectangle state from before the drag; only undo reads it, while redo works from
     * m_dl_rsdr_list alone.
     */
    DList m_dl_previous_rsdr_list;
    float  m_dx;
    float  m_dy;
    Enumeration iterator;
    RufConcreteObject rco;
    IRigidPoseTransform irpt ;


    /**
     * Stores the lists by reference and applies nothing; the transforms run only when undoop or
     * redoop is called.
     */
    public RotateScaleObjectsOperation( DList rsdr_list,
                                        DList previous_rsdr_list,
                                        CompositeObject composite_object,
                                        DList associated_operations
                                        ,ss05_Controller controller) {

        m_dl_rsdr_list  = rsdr_list;
        m_dl_previous_rsdr_list  = previous_rsdr_list;

        m_composite_object  = composite_object;
        m_associated_operations  = associated_operations;
        m_controller  = controller;

        m_b_isAlive    = true;
        m_b_undoable   = true;
        m_b_redoable   = true;
    }

    @Override
    public void undoop( ) {
        DebugOutput.println("undoop called on RotateScaleObjectsOperation ");

        // The two passes run in this order: the previous rectangles go forward in the BOS-only
        // state, then the current rectangles go inverse in the PSS-only state.
        m_controller.performRotateScaleTransformsOnSelections(m_dl_previous_rsdr_list,
                ss05_Controller.sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_STATE);
        m_controller.performRotateScaleTransformsOnSelections(m_dl_rsdr_list,
                ss05_Controller.sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_STATE);

        // In any other action state only the objects change, and the handle display is left as it
        // is.
        if (m_controller.getActionState() == ss05_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE) {
            // MUST HANDLE ROTATION AND SCALING RELATED VIEW/CONTROLLER CHANGES

            DList rsdr_list_copy = RotateScaleDragRectangle.copyRSDRList
                    (m_dl_previous_rsdr_list, false);
            // The controller gets its own copyRSDRList result rather than the stored list object,
            // so its later edits stay apart from this operation's record.
            DList prev_rsdr_list_copy = RotateScaleDragRectangle.copyRSDRList
                    (m_dl_previous_rsdr_list, false);
            m_controller.clearRotateScaleHandlesFromDisplay(
                    m_controller.m_dl_rotate_scale_drag_rectangle_list);
            m_controller.addRotateScaleHandlesToDisplay(rsdr_list_copy);
            m_controller.m_dl_previous_rotate_scale_drag_rectangle_list = prev_rsdr_list_copy;


       }

        if (m_composite_object != null) {
            // The refit runs after both transform passes, so it sees the objects in their restored
            // poses.
            m_composite_object.resizeBBoxForCurrentSupport();
        }

        if (m_associated_operations != null) {
            iterator = m_associated_operations.elements();
            while (iterator.hasMoreElements())
                {
                   AbstractOperation this_associated_operation = (AbstractOperation) iterator.nextElement();
                    this_associated_operation.undoop();
                 }
        }
        m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
    }

    @Override
    public void redoop() {

         DebugOutput.println("redoop called on RotateScaleObjectsOperation ");

        // redo the associated operations first

        if (m_associated_operations != null) {
            iterator = m_associated_operations.elements();
            while (iterator.hasMoreElements())
                {
                   AbstractOperation this_associated_operation = (AbstractOperation) iterator.nextElement();
                    this_associated_operation.redoop();
                 }
        }

        // Redo needs a single forward pass over the current rectangles, because the associated
        // operations above have already been redone.
        m_controller.performRotateScaleTransformsOnSelections(m_dl_rsdr_list,
                ss05_Controller.sm_i_REAPPLY_FORWARD_TRANSFORM_STATE);

        if (m_controller.getActionState() == ss05_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE) {
            // MUST HANDLE ROTATION AND SCALING RELATED VIEW/CONTROLLER CHANGES
            m_controller.clearRotateScaleHandlesFromDisplay(
                    m_controller.m_dl_rotate_scale_drag_rectangle_list);

            // The selection is reset to the objects the rectangles refer to, so the handles added
            // below match what is selected.
            m_controller.setSelectedObjects(
                    RotateScaleDragRectangle.collectRSDRListObjects(m_dl_rsdr_list));
            m_controller.refreshSelectedObjectsViewObjects();

            m_controller.addRotateScaleHandlesToDisplay(
                    RotateScaleDragRectangle.copyRSDRList(m_dl_rsdr_list, false));

       }

        if (m_composite_object != null) {
            m_composite_object.resizeBBoxForCurrentSupport();
        }

         m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
    }

    @Override
    public String getPresentationName() {
        return "RotateScaleObjectsOperation";
    }



}
