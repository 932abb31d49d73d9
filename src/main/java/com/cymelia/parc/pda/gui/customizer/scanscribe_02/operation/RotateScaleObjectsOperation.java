/*
 * Records one rotate/scale of selected objects as an undoable step. It keeps the drag-rectangle
 * lists from after and before the change, an optional composite object and an optional list of
 * associated operations. Undo runs two controller transform passes, restores the handles when the
 * controller is awaiting rotate/scale selections, refits the composite's box, then undoes the
 * associated operations. Redo runs in the opposite order: associated operations first, then one
 * reapply pass, then the handles and selection.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * An Undoable edit for the scanscribe program. 
 */

public class RotateScaleObjectsOperation extends AbstractOperation {
	
	/**
	 * Controller that performs the transforms, reports the action mode, shows the handles and
	 * repaints.
	 */
	ss02_Controller m_controller;
	/**
	 * May be null; when set, its bounding box is refitted to its current support after each undo
	 * and redo.
	 */
	CompositeObject m_composite_object;
	
	/**
	 * May be null, in which case undo and redo skip the associated-operation loops.
	 */
	DList m_associated_operations;
	
	/**
	 * Drag-rectangle list of the transform as applied; used for the inverse pass on undo and the
	 * forward reapply on redo.
	 */
	DList m_dl_rsdr_list;
	/**
	 * Drag-rectangle list in place before this transform; undo applies it forward and rebuilds the
	 * handles from it.
	 */
	DList m_dl_previous_rsdr_list;
	float m_dx;
	float m_dy;
	
	/**
	 * Shared iteration field, reassigned at the start of each loop that uses it.
	 */
	Enumeration iterator;
	RufConcreteObject rco;
	IRigidPoseTransform irpt;
	
	/**
	 * Stores the lists as given and marks the operation alive, undoable and redoable.
	 */
	public RotateScaleObjectsOperation(
		DList rsdr_list, DList previous_rsdr_list,
		CompositeObject composite_object,
		DList associated_operations,
		ss02_Controller controller) {
		
		m_dl_rsdr_list = rsdr_list;
		m_dl_previous_rsdr_list = previous_rsdr_list;

		m_composite_object = composite_object;
		m_associated_operations = associated_operations;
		m_controller = controller;
		m_b_isAlive = true;
		m_b_undoable = true;	
		m_b_redoable = true;	
	}
	

	public void undoop() {	
		DebugOutput.println("undoop called on RotateScaleObjectsOperation ");
		
		// first undo the rotate/scale itself
		m_controller.performRotateScaleTransformsOnSelections(
		    m_dl_previous_rsdr_list,
		    ss02_Controller.sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_MODE);
		    
		// The inverse pass uses this operation's own list and runs after the forward pass of the
		// previous list.
		m_controller.performRotateScaleTransformsOnSelections(
		    m_dl_rsdr_list,
		    ss02_Controller.sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE);
		    
		// restore the rotate/scale handles when in rotate/scale mode
		if (m_controller.getActionMode() == ss02_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE) {
			// The controller receives copies made by copyRSDRList, not the lists this operation
			// keeps.
			DList rsdr_list_copy = RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rsdr_list, false);
			DList prev_rsdr_list_copy = RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rsdr_list, false); 
		    // The current handles are cleared before the restored ones are added.
		    m_controller.clearRotateScaleHandlesFromDisplay(m_controller.m_dl_rotate_scale_drag_rectangle_list);
		    m_controller.addRotateScaleHandlesToDisplay(rsdr_list_copy);
			m_controller.m_dl_previous_rotate_scale_drag_rectangle_list = prev_rsdr_list_copy;
		}
		    
		// Placed after the transforms so the box fits the support in its restored pose.
		if (m_composite_object != null) m_composite_object.resizeBBoxForCurrentSupport();
		
		// Associated operations are undone in list order, only after the transform itself is
		// undone.
		if (m_associated_operations != null) { 
			iterator = m_associated_operations.elements();
		    while (iterator.hasMoreElements()) {
	            AbstractOperation this_associated_operation = (AbstractOperation)iterator.nextElement();
	            this_associated_operation.undoop();
		    }
		}
		
		m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
	}
	
	public void redoop() {
		DebugOutput.println("redoop called on RotateScaleObjectsOperation ");
		
		
		// first redo any associated operations
		if (m_associated_operations != null) { 
			iterator = m_associated_operations.elements();
		    while (iterator.hasMoreElements()) {
	            AbstractOperation this_associated_operation = (AbstractOperation)iterator.nextElement();
	            this_associated_operation.redoop();
		    }
		}
		
		// Redo needs one pass in reapply mode, where undo needs two.
		m_controller.performRotateScaleTransformsOnSelections(
		    m_dl_rsdr_list,
		    ss02_Controller.sm_i_REAPPLY_FORWARD_TRANSFORM_MODE);
		    
		    
		if (m_controller.getActionMode() == ss02_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE) {
		    m_controller.clearRotateScaleHandlesFromDisplay(m_controller.m_dl_rotate_scale_drag_rectangle_list);
		    // The selection is reset to the objects in rsdr_list before their handles are added.
		    // The handles shown are a copy of the stored list.
		    m_controller.setSelectedObjects(RotateScaleDragRectangle.collectRSDRListObjects(m_dl_rsdr_list));
		    m_controller.refreshSelectedObjectsViewObjects();
		    m_controller.addRotateScaleHandlesToDisplay(RotateScaleDragRectangle.copyRSDRList(m_dl_rsdr_list, false));
		}
		
		// Refit after the transform and handle update, matching undo.
		if (m_composite_object != null) m_composite_object.resizeBBoxForCurrentSupport();
		
		m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();		
	}


	public String getPresentationName() {
		return "RotateScaleObjectsOperation";
	}


}
