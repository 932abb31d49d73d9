/*
 * Records a translation of a list of objects by a fixed offset, together with the grouping
 * operations that went with it. Undo moves each object that implements IRigidPoseTransform back by
 * the negated offset. It then refits the optional composite and undoes the grouping operations in
 * stored order. Redo first redoes the grouping operations in reverse stored order, then moves the
 * objects forward and refits the composite. Objects without a rigid pose are skipped in both
 * directions.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/*
 * Operation class to wrap translating a list of objects,
 * together with its associated grouping operations.
 */


public class TranslateObjectsOperation extends AbstractOperation {

    ss05_Controller m_controller;

    /**
     * May be null; when set, its bounding box is refitted after the objects move in either
     * direction.
     */
    CompositeObject m_composite_object;


    // This is the list of objects being translated
    DList m_object_list;

    // this is the list of (AbstractOperation) objects which are associated with this action.

    AbstractOperation this_composite_object_grouping_operation;
    //This is NOT a single "this_..." but a plural DList!!
    DList m_composite_object_grouping_operations;

    /**
     * Offset added by redo and subtracted by undo. Example: with dx=5 and dy=-3, undo moves each
     * rigid object by (-5, 3) and redo moves it by (5, -3).
     */
    float  m_dx;
    float  m_dy;



        /**
         * Scratch fields reused as loop variables by undoop and redoop; neither method reads a
         * value left in them by the other.
         */
        Enumeration iterator;

         RufConcreteObject rco;

         IRigidPoseTransform irpt ;

    /**
     * Wraps the single grouping operation in a new one-element list, so that undo and redo handle
     * both constructors the same way.
     */
    public TranslateObjectsOperation(DList obj_list,
                                     CompositeObject composite_object,
                                     AbstractOperation composite_object_grouping_operation,
                                     float dx,
                                     float dy
                                     ,ss05_Controller controller) {

        m_object_list = obj_list;


        m_composite_object = composite_object;


        m_composite_object_grouping_operations = new DList();

        m_composite_object_grouping_operations.add(composite_object_grouping_operation);

        m_dx = dx;

        m_dy = dy;


        m_controller  = controller;




        m_b_isAlive    = true;
        m_b_undoable   = true;
        m_b_redoable   = true;
    }

        /**
         * Keeps the caller's list by reference; a later change to that list changes what undo and
         * redo replay.
         */
        public TranslateObjectsOperation(DList obj_list,
                                     CompositeObject composite_object,
                                     DList composite_object_grouping_operations,
                                     float dx,
                                     float dy
                                     ,ss05_Controller controller) {

        m_object_list = obj_list;


        m_composite_object = composite_object;


        m_composite_object_grouping_operations = composite_object_grouping_operations;



        m_dx = dx;

        m_dy = dy;


        m_controller  = controller;




        m_b_isAlive    = true;
        m_b_undoable   = true;
        m_b_redoable   = true;
    }

    @Override
    public void undoop( ) {
        DebugOutput.println("undoop called on TranslateObjectsOperation: first undoing translate...");

        iterator =  m_object_list.elements();

        while (iterator.hasMoreElements()) {

             rco =(RufConcreteObject) iterator.nextElement();

            // only objects with a rigid pose transform can be translated

            if (rco instanceof IRigidPoseTransform)

             {
                  irpt = (IRigidPoseTransform)rco;
                 // Undo subtracts exactly what redo adds, so an undo/redo pair returns each object
                 // to the same coordinates, up to float rounding.
                 irpt.translate(-m_dx, -m_dy);

               }
        }

        DebugOutput.println(" then undoing associated operations");

        // The refit comes after the objects move back and before the grouping operations are
        // undone.
        if (m_composite_object != null) {
            m_composite_object.resizeBBoxForCurrentSupport();
        }


        // NOW undo any attendant grouping ops
        if (m_composite_object_grouping_operations != null) {
            // Undo walks the stored list front to back, while redo walks a reversed copy.
            iterator =  m_composite_object_grouping_operations.elements();

            while (iterator.hasMoreElements())
                {
                   this_composite_object_grouping_operation = (AbstractOperation) iterator.nextElement();

                    this_composite_object_grouping_operation.undoop();
                 }
        }


        m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
    }

    @Override
    public void redoop() {

        DebugOutput.println("redoop called on TranslateObjectsOperation: first redoing assoicated operations..." );


        // NOW redo any attendant grouping ops
        // First redo the grouping, 2nd redo the translation
        if (m_composite_object_grouping_operations != null) {

            //reverse the DList cos we want to redo them in the
            // order they were created.

            DList associated_ops_rev = (DList) m_composite_object_grouping_operations.clone();

            // Reversing a clone leaves the stored list in undo order for the next undoop.
            associated_ops_rev.reverse();

            iterator =  associated_ops_rev.elements();

             while (iterator.hasMoreElements())
                 {
                     this_composite_object_grouping_operation = (AbstractOperation)iterator.nextElement();

                     this_composite_object_grouping_operation.redoop();
                 }
        }



        DebugOutput.println(" then undoing the translate itself");

        // The translation is redone only after the grouping, the reverse of undo, where it comes
        // first.
        iterator =  m_object_list.elements();

        while (iterator.hasMoreElements()) {
            rco =(RufConcreteObject) iterator.nextElement();

            if (rco instanceof IRigidPoseTransform)

             {
                  irpt = (IRigidPoseTransform)rco;
                 irpt.translate(m_dx, m_dy);

               }
        }

        if (m_composite_object != null) {
            // The refit comes after the move, so the composite's bounding box follows the objects'
            // new positions.
            m_composite_object.resizeBBoxForCurrentSupport();
        }




        m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();

    }

    @Override
    public String getPresentationName() {
        return "TranslateObjectsOperation";
    }



}
