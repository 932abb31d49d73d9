package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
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

/**
 * An Undoable edit for the scanscribe program. 
 */

public class SplitObjectOperation extends AbstractOperation {

	ss02_Controller m_controller;
	
	public RufConcreteObject m_original_rco;
	public Bitmap m_bm_mask;
	public DList m_split_off_rcos;
	
	/**
	 * split_off_rcos must not contain original_rco. That case is only logged below, not rejected.
	 * bm_mask is used only when redoing a BitmapObject split.
	 */
	public SplitObjectOperation(
		RufConcreteObject original_rco, DList split_off_rcos, Bitmap bm_mask,
		ss02_Controller controller) {
		
		m_original_rco = original_rco;
		m_split_off_rcos = split_off_rcos;
		
		DebugOutput.println("created SplitObjectOperation "+toString());
		DebugOutput.println("m_original_rco : "+m_original_rco.toString()+
		    "  split_off_rcos: ");
		s.printRawList(m_split_off_rcos);
		if (m_split_off_rcos.contains(original_rco)) {
			DebugOutput.println("created SplitObjectOperation "+toString());
			DebugOutput.println("m_original_rco : "+m_original_rco.toString()+
			    "  split_off_rcos: ");
			DebugOutput.println("!!!! DANGER !!!! split_off_rcos includes original_rco in SplitObjectOperation");
		}
		
		m_bm_mask = bm_mask;
		m_controller = controller;
		m_b_isAlive = true;
		m_b_undoable = true;	
		m_b_redoable = true;	
	}
	

	public void undoop() {
		DebugOutput.println("undoop called on SplitObjectOperation "+toString());
		
		InteractionPane interaction_pane = m_controller.getInteractionPane();
		HashSet hs_supported_cos;
		
		BitmapObject m_original_bo = null;
		// The supported composites are read from the original after the pieces are merged back in.
		if (m_original_rco instanceof BitmapObject) {
			m_original_bo = (BitmapObject)m_original_rco;
			// put the cut pieces back into the original object
			m_original_bo.unionWithOtherBitmapObjects(m_split_off_rcos);
			hs_supported_cos = m_original_bo.getDirectlySupportedROs();
		} else if (m_original_rco instanceof PenStroke) {
			// The supported set is gathered from the pieces here, since redo took the original
			// PenStroke out of the primary and display lists.
			hs_supported_cos = RufObject.gatherROsSupportedByRufObjectsUpwardRecursively(m_split_off_rcos);
			// if non-bitmapobject PenStroke, then "split" was done not by cutting with mask but by "ripping" apart
			// so undo that by adding the original back to the primary objects and the display list
			m_controller.addPrimaryObject(m_original_rco);
			DList temp_dlist = new DList();
			temp_dlist.add(m_original_rco);
			// The original is appended at the end of the display list. It goes through a
			// one-element temporary list because splice empties the list it takes from.
			m_controller.getInteractionPane().getDisplayObjects().splice(
			    m_controller.getInteractionPane().getDisplayObjects().size(), temp_dlist);
		} else {
			// can only SplitObjectOperation cut on BitmapObjects and unSplit on PenStrokes
			DebugOutput.println("sorry, can only SplitObjectOperation.undoop on BitmapObjects, not "+
			    m_original_rco.toString());
			return;			
		}
		
		// update the support hierarchy IF any supported cos exist
		DList supported_cos = Util.hashSetToDList(hs_supported_cos);
		// An empty support set just skips this loop.
		if (supported_cos != null) {
			for (Enumeration that_translated_object = supported_cos.elements() ; 
			     that_translated_object.hasMoreElements();) {
				CompositeObject supported_co = 
				    (CompositeObject)that_translated_object.nextElement();
				for (Enumeration split_off_object = m_split_off_rcos.elements() ;
				     split_off_object.hasMoreElements();) {
					RufConcreteObject split_off_rco = 
					    (RufConcreteObject)split_off_object.nextElement(); 
					// Every piece is detached from every supported composite before that
					// composite's box is rebuilt.
					supported_co.removeSupportAtomDealWithSupportRole(split_off_rco);
				}
				// simplest, most accurate way to deal with the BoundingBox support issue here is just to recalculate
				BoundingBox new_bbox;
				// The box is rebuilt from whatever support atoms remain after the pieces are
				// removed.
				new_bbox = BoundingBox.unionObjectsBoundingBoxes(supported_co.getSupportAtoms());
				supported_co.setBoundingBox(new_bbox);
				if (m_original_rco instanceof PenStroke) {
					// add a support mapping of the original PenStroke back to the CompositeObject
					supported_co.addSupportAtomDealWithSupportRole(m_original_rco);
				}
			}
		}
		
		// The pieces leave the display and primary lists only after the support hierarchy is
		// updated.
		for (Enumeration enur = m_split_off_rcos.elements();enur.hasMoreElements();) {
			RufConcreteObject rco = (RufConcreteObject)enur.nextElement();
			interaction_pane.removeDisplayObject(rco);
		}
		
		// fix primary_objects_list
        m_controller.removePrimaryObjects(m_split_off_rcos);
		
		m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
	}
	
	public void redoop() {
		DebugOutput.println("redoop called on SplitObjectOperation "+toString());
		
		DList disp_list = m_controller.getInteractionPane().getDisplayObjects();
		HashSet hs_supported_cos;
		
		BitmapObject m_original_bo = null;
		if (m_original_rco instanceof BitmapObject) {
			m_original_bo = (BitmapObject)m_original_rco;
			// The cut reuses the stored mask, and the supported set is read after the cut.
			m_original_bo.cut(m_bm_mask);
			hs_supported_cos = m_original_bo.getDirectlySupportedROs();
		
		} else if (m_original_rco instanceof PenStroke) {
			// if non-bitmapobject PenStroke, then "split" was done not by cutting with mask but by "ripping" apart
			DList original_dlist = new DList();
			original_dlist.add(m_original_rco);
			hs_supported_cos = RufObject.gatherROsSupportedByRufObjectsUpwardRecursively(original_dlist);
			m_controller.removePrimaryObject(m_original_rco);
			m_controller.getInteractionPane().getDisplayObjects().remove(m_original_rco);
		} else {
			// can only SplitObjectOperation cut on BitmapObjects and unSplit on PenStrokes
			DebugOutput.println("sorry, can only SplitObjectOperation.redoop on BitmapObjects, not "+
			    m_original_rco.toString());
			return;			
		}
		
		// update the support hierarchy IF any supported cos exist
		DList supported_cos = Util.hashSetToDList(hs_supported_cos);
		if (supported_cos != null) {
			for (Enumeration that_translated_object = supported_cos.elements() ; 
			     that_translated_object.hasMoreElements();) {
				CompositeObject supported_co = 
				    (CompositeObject)that_translated_object.nextElement();
				for (Enumeration split_off_object = m_split_off_rcos.elements() ;
				     split_off_object.hasMoreElements();) {
					RufConcreteObject split_off_rco = 
					    (RufConcreteObject)split_off_object.nextElement(); 
					supported_co.addSupportAtomDealWithSupportRole(split_off_rco);
				}
				if (m_original_rco instanceof PenStroke) {
					// remove the support mapping of the original PenStroke from the CompositeObject
					supported_co.removeSupportAtomDealWithSupportRole(m_original_rco);
				}
				// simplest, most accurate way to deal with the BoundingBox support issue here is just to recalculate
				BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(supported_co.getSupportAtoms());
				supported_co.setBoundingBox(new_bbox);
			}
		}
		
		// splice empties its source list, so a clone is passed. m_split_off_rcos must stay whole
		// for later undo and redo.
		disp_list.splice(disp_list.size(), (DList)m_split_off_rcos.clone());
		
		// fix primary_objects_list
		m_controller.addPrimaryObjects(m_split_off_rcos);
		
		m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();		
	}


	public String getPresentationName() {
		return "SplitObjectOperation";
	}


}
