/*
 * Records moving a list of objects by an offset (dx, dy) as an undoable step. Undo translates each
 * object that implements IRigidPoseTransform by the negated offset, refits the optional
 * composite's box, then undoes the grouping operations in list order. Redo redoes those operations
 * in reverse list order before translating again and refitting the box. Objects that do not
 * implement the interface are skipped in both directions.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * An Undoable edit for the scanscribe program. 
 */

public class TranslateObjectsOperation extends AbstractOperation {
	
	ss02_Controller m_controller;
	CompositeObject m_composite_object;
	AbstractOperation this_composite_object_grouping_operation;
	/**
	 * Grouping operations to undo or redo with the move; when null, both loops are skipped.
	 */
	DList m_composite_object_grouping_operations;
	
	DList m_object_list;
	/**
	 * Worked example: dx 5 and dy -3 mean undo translates by (-5, 3) and redo by (5, -3).
	 */
	float m_dx;
	float m_dy;
	
	/**
	 * Shared iteration fields, reassigned by each loop in undo and redo.
	 */
	Enumeration iterator;
	RufConcreteObject rco;
	IRigidPoseTransform irpt;
	
	/**
	 * Wraps the single grouping operation in a new one-element list so both constructors fill the
	 * same field.
	 */
	public TranslateObjectsOperation(
		DList object_list,
		CompositeObject composite_object,
		AbstractOperation composite_object_grouping_operation,
		float dx,
		float dy,
		ss02_Controller controller) {
		
		m_object_list = object_list;
		m_composite_object = composite_object;
		m_composite_object_grouping_operations = new DList();
		m_composite_object_grouping_operations.add(composite_object_grouping_operation);
		m_dx = dx;
		m_dy = dy;
		m_controller = controller;
		m_b_isAlive = true;
		m_b_undoable = true;	
		m_b_redoable = true;	
	}
	
	/**
	 * Takes the list as given; it may be null.
	 */
	public TranslateObjectsOperation(
		DList object_list,
		CompositeObject composite_object,
		DList composite_object_grouping_operations,
		float dx,
		float dy,
		ss02_Controller controller) {
		
		m_object_list = object_list;
		m_composite_object = composite_object;
		m_composite_object_grouping_operations = composite_object_grouping_operations;
		m_dx = dx;
		m_dy = dy;
		m_controller = controller;
		m_b_isAlive = true;
		m_b_undoable = true;	
		m_b_redoable = true;	
	}
	

	public void undoop() {	
		DebugOutput.println("undoop called on TranslateObjectsOperation: first undoing translate...");
		
		// translate each object back by the negated offset
		for (iterator = m_object_list.elements();
		     iterator.hasMoreElements();
		     ) {
	    	rco = (RufConcreteObject)iterator.nextElement();
	    	if (rco instanceof IRigidPoseTransform) {
	    		irpt = (IRigidPoseTransform)rco;
	    		irpt.translate(-m_dx, -m_dy);
		    }
		}

		// now undo any associated operations
		DebugOutput.println(" then undoing associated operations");
		// The box is refitted after the move back but before the grouping operations are undone.
		if (m_composite_object != null) m_composite_object.resizeBBoxForCurrentSupport();
		
		if (m_composite_object_grouping_operations != null) { 
			iterator = m_composite_object_grouping_operations.elements();
		    while (iterator.hasMoreElements()) {
	            this_composite_object_grouping_operation = (AbstractOperation)iterator.nextElement();
				this_composite_object_grouping_operation.undoop();
		    }
		    
		}
		
		m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
	}
	
	public void redoop() {
		DebugOutput.println("redoop called on TranslateObjectsOperation: first redoing assoicated operations...");
		
		// first redo any associated operations, in reverse order
		if (m_composite_object_grouping_operations != null) { 
			// Reversing a clone keeps the stored order for the next undo; with operations A then
			// B, undo runs A, B and redo runs B, A.
			DList associated_ops_rev = (DList)m_composite_object_grouping_operations.clone();
			associated_ops_rev.reverse();
			
			
			
			iterator = associated_ops_rev.elements();
		    while (iterator.hasMoreElements()) {
	            this_composite_object_grouping_operation = (AbstractOperation)iterator.nextElement();
				this_composite_object_grouping_operation.redoop();
		    }
		}
		
		// now redo the translations themselves
		DebugOutput.println(" then undoing the translate itself");
		
		// Applies the forward offset to the same objects the undo loop moved back.
		for (iterator = m_object_list.elements();
		     iterator.hasMoreElements();
		     ) {
	    	rco = (RufConcreteObject)iterator.nextElement();
	    	if (rco instanceof IRigidPoseTransform) {
	    		irpt = (IRigidPoseTransform)rco;
	    		irpt.translate(m_dx, m_dy);
		    }
		}
		
		// Refit after the move, then repaint.
		if (m_composite_object != null) m_composite_object.resizeBBoxForCurrentSupport();
		m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();		
	}


	public String getPresentationName() {
		return "TranslateObjectsOperation";
	}


}
