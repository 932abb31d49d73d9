/*
 * Records a change to which objects support a CompositeObject, as one list of supporting objects
 * added and one list removed. Redo applies the change by adding the first list's objects and then
 * removing the second list's. Undo reverses it by removing the added objects and then re-adding
 * the removed ones. Both directions then recompute the composite's bounding box from its support
 * atoms.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * Handles Changing support roles in a composite object. 
 *
 */
public class ChangeCOMembershipOperation extends AbstractOperation
{
    
    ss05_Controller       m_controller;
    CompositeObject       m_changed_composite_object;
    /**
     * Either list may be null, and then that half of the change is skipped in both directions.
     */
    DList                 m_removed_supporting_rcos;
    DList                 m_added_supporting_rcos;

    public ChangeCOMembershipOperation(CompositeObject changed_composite_object, DList removed_supporting_rcos,
            DList added_supporting_rcos, ss05_Controller controller)
    {
        m_controller            = controller;
        m_changed_composite_object = changed_composite_object;
        m_removed_supporting_rcos = removed_supporting_rcos;
        m_added_supporting_rcos = added_supporting_rcos;

        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
    }

    public void undoop()
    {
        DebugOutput.println("undoop called on ChangeCOMembershipOperation");
        RufConcreteObject rco;

        // Removal runs before re-adding, so an object that is in both lists ends up supporting the
        // composite after undo: it is removed and then added back. Redo uses the opposite order,
        // so the same object ends up absent.
        if (m_added_supporting_rcos != null)
        {
            Enumeration iterator = m_added_supporting_rcos.elements();

            while (iterator.hasMoreElements())
            {
                rco = (RufConcreteObject) iterator.nextElement();
                m_changed_composite_object.removeSupportAtomDealWithSupportRole(rco);
            }

        }
        if (m_removed_supporting_rcos != null)
        {
            Enumeration iterator = m_removed_supporting_rcos.elements();
            while (iterator.hasMoreElements())
            {
                rco = (RufConcreteObject) iterator.nextElement();
                m_changed_composite_object.addSupportAtomDealWithSupportRole(rco);
            }
        }

        // The box is rebuilt from the union of the current support atoms' boxes rather than
        // stored, so it matches the membership whichever direction just ran.
        BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(m_changed_composite_object.getSupportAtoms());

        m_changed_composite_object.setBoundingBox(new_bbox);
        
    }

    public void redoop()
    {
        DebugOutput.println("redoop called on ChangeCOMembershipOperation");
        RufConcreteObject rco;

        // Redo runs the two steps in the reverse of undo's order, adding first and removing
        // second.
        if (m_added_supporting_rcos != null)
        {
            Enumeration iterator = m_added_supporting_rcos.elements();

            while (iterator.hasMoreElements())
            {
                rco = (RufConcreteObject) iterator.nextElement();
                m_changed_composite_object.addSupportAtomDealWithSupportRole(rco);
            }

        }
        if (m_removed_supporting_rcos != null)
        {
            Enumeration iterator = m_removed_supporting_rcos.elements();
            while (iterator.hasMoreElements())
            {
                rco = (RufConcreteObject) iterator.nextElement();
                m_changed_composite_object.removeSupportAtomDealWithSupportRole(rco);
            }
        }

        BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(m_changed_composite_object.getSupportAtoms());

        m_changed_composite_object.setBoundingBox(new_bbox);
        
    }

    public String getPresentationName()
    {
        return "ChangeCOMembershipOperation";
    }

}
