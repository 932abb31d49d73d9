/*
 * Records the split of one concrete object into fragments and keeps each composite that the object
 * supports consistent across undo and redo. A BitmapObject is rejoined by a union with its
 * fragments, or cut again with the stored mask. A PenStroke is put back into, or taken out of, the
 * primary and display lists and its composites' support. In both directions every affected
 * composite exchanges support atoms between the original and the fragments and is then refitted to
 * the union of its atoms. Any other object type is only logged, and nothing changes.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.HashSet;

public class SplitObjectOperation extends AbstractOperation {

    ss05_Controller m_controller;

    /**
     * The object's runtime type chooses the undo/redo path; only BitmapObject and PenStroke are
     * handled.
     */
    public RufConcreteObject m_original_rco;

    /**
     * Read only when redoing the split of a BitmapObject, as the argument to cut.
     */
    public Bitmap m_bm_mask;

    /**
     * The fragments, held by reference; they are added as primaries and display objects on redo
     * and removed again on undo.
     */
    public DList m_split_off_rcos;



    public SplitObjectOperation(RufConcreteObject original_rco,
                                DList split_off_rcos,
                                Bitmap bm_mask,
                                ss05_Controller controller) {


        m_original_rco  = original_rco;

        m_split_off_rcos  = split_off_rcos;

        DebugOutput.println("created SplitObjectOperation "+this.toString());

        DebugOutput.println("m_original_rco : "+m_original_rco.toString()
                +"  split_off_rcos: ");

        s.printRawList(m_split_off_rcos);

        // A fragment list that contains the original is only reported in the log; construction
        // continues.
        if (m_split_off_rcos.contains(original_rco))
        {
            DebugOutput.println("created SplitObjectOperation "+this.toString());

            DebugOutput.println("m_original_rco : "+m_original_rco.toString()
                    +"  split_off_rcos: ");

            DebugOutput.println("!!!! DANGER !!!! split_off_rcos includes original_rco in SplitObjectOperation");
        }


        m_bm_mask  = bm_mask;

        m_controller  = controller;

        m_b_isAlive    = true;
        m_b_undoable   = true;
        m_b_redoable   = true;
    }


    @Override
    public void undoop( ) {
        DebugOutput.println("undoop called on SplitObjectOperation "+this.toString());

        InteractionPane interaction_pane = m_controller.getInteractionPane();
        BitmapObject m_original_bo = null;

        HashSet hs_supported_cos;

        // undo the splitting:
        // a BitmapObject is re-joined with its split off fragments,
        // a PenStroke is put back as a primary and display object

        if (m_original_rco instanceof BitmapObject) {

            m_original_bo = (BitmapObject)m_original_rco;

            // UNDO m_bm_mask

            m_original_bo.unionWithOtherBitmapObjects(m_split_off_rcos);

            hs_supported_cos = m_original_bo.getDirectlySupportedROs();

        } else if(m_original_rco instanceof PenStroke) {

             // Redo took the stroke out of its composites, so the composites to repair are found
             // upward from the fragments that replaced it.
             hs_supported_cos =  RufObject.gatherROsSupportedByRufObjectsUpwardRecursively(
                    m_split_off_rcos);

             m_controller.addPrimaryObject(m_original_rco);

             DList temp_dlist = new DList();
             temp_dlist.add(m_original_rco);

             // Splicing at size() appends, so after undo the stroke sits at the end of the display
             // list.
             m_controller.getInteractionPane().getDisplayObjects().splice(
                     m_controller.getInteractionPane().getDisplayObjects().size(),
                     temp_dlist);

        } else {
            DebugOutput.println("sorry, can only SplitObjectOperation.undoop on BitmapObjects, not "+
                    m_original_rco.toString());
            // Unhandled types return before any list or composite is touched.
            return;  // we dont do the undo...
        }

        // The null check below skips the composite repair when no list comes back.
        DList supported_cos = Util.hashSetToDList(hs_supported_cos);

        if (supported_cos != null) {                          // are there any objects which this object supports
            Enumeration iterator = supported_cos.elements();

            while (iterator.hasMoreElements()) {
                CompositeObject supported_co = (CompositeObject)iterator.nextElement();

                // REMOVE m_split_off_rcos

                {
                    Enumeration iterator2 = m_split_off_rcos.elements();
                while (iterator2.hasMoreElements())
                    {
                         RufConcreteObject split_off_rco = (RufConcreteObject) iterator2.nextElement();

                    // REMOVE split_off_rco
                    supported_co.removeSupportAtomDealWithSupportRole(split_off_rco);
                    }
                }


                // collect supported_co composite bbox - of JUST REMAINING SUPPORT ATOMS
                // BEFORE re-adding the original pen stroke

                BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(supported_co.getSupportAtoms());
                // Example: a composite whose atoms are A, f1 and f2, with f1 and f2 the fragments,
                // is fitted to A alone here, and then the stroke is added back.
                supported_co.setBoundingBox(new_bbox);

                // re-add an original pen stroke as a support atom
                if (m_original_rco instanceof PenStroke) {

                    supported_co.addSupportAtomDealWithSupportRole(m_original_rco);
                }
            }

        }

        // Remove the Split fragments
        {
            Enumeration iterator = m_split_off_rcos.elements();
            while (iterator.hasMoreElements()) {
                RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
                // After the composites let go of the fragments, the fragments leave the display
                // list and then the primary list.
                interaction_pane.removeDisplayObject(rco);
            }
        }

        m_controller.removePrimaryObjects(m_split_off_rcos);

        m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
    }


    @Override
    public void redoop() {
        DebugOutput.println("redoop called on SplitObjectOperation "+this.toString());

        DList disp_list = m_controller.getInteractionPane().getDisplayObjects();
        BitmapObject m_original_bo = null;

        HashSet hs_supported_cos;

        // Redo the splitting
        // a BitmapObject is cut with the previously recognized mask again,
        // a PenStroke is removed as a primary and display object

        if (m_original_rco instanceof BitmapObject) {

            m_original_bo = (BitmapObject)m_original_rco;

            // REDO m_bm_mask
            m_original_bo.cut(m_bm_mask);

            hs_supported_cos = m_original_bo.getDirectlySupportedROs();

       } else if(m_original_rco instanceof PenStroke) {

             // For a PenStroke its composites are gathered before it is dropped from the primary
             // and display lists, so the fragments can replace it as their support.
             DList temp_dlist = new DList();
             temp_dlist.add(m_original_rco);
             hs_supported_cos = RufObject.gatherROsSupportedByRufObjectsUpwardRecursively(
                    temp_dlist);
             m_controller.removePrimaryObject(m_original_rco);
             m_controller.getInteractionPane().getDisplayObjects().remove(m_original_rco);

        } else {
            DebugOutput.println("sorry, can only SplitObjectOperation.redoop on BitmapObjects, not "+
                    m_original_rco.toString());
            return;  // we dont do the redo...
        }

        DList supported_cos = Util.hashSetToDList(hs_supported_cos);

        if (supported_cos != null) {                          // are there any objects which this object supports
            Enumeration iterator = supported_cos.elements();

            while (iterator.hasMoreElements()) {

                // ADD m_split_off_rcos as support atoms,
                // then bring the composite bbox up to date

                CompositeObject supported_co = (CompositeObject)iterator.nextElement();

                if (m_original_rco instanceof PenStroke) {
                    // The stroke is dropped before the fragments are added, so the bounding box
                    // below covers the fragments and the remaining atoms.
                    supported_co.removeSupportAtomDealWithSupportRole(m_original_rco);
                }

                {
                    Enumeration iterator2 = m_split_off_rcos.elements();
                while (iterator2.hasMoreElements())
                    {
                         RufConcreteObject split_off_rco = (RufConcreteObject) iterator2.nextElement();
                         supported_co.addSupportAtomDealWithSupportRole(split_off_rco);
                    }
                }

                BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(supported_co.getSupportAtoms());
                // Here the bounding box covers every support atom after the exchange, fragments
                // included.
                supported_co.setBoundingBox(new_bbox);
            }
        }


        // Add m_split_off_rcos
        disp_list.splice(disp_list.size(), (DList)m_split_off_rcos.clone());

        // A clone was spliced into the display list above, so m_split_off_rcos stays as it was for
        // this call and for a later undo.
        m_controller.addPrimaryObjects(m_split_off_rcos);

        m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
    }

    @Override
    public String getPresentationName() {
        return "SplitObjectOperation";
    }


}
