package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddObjectsOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.ChangeCOMembershipOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.RemoveObjectsOperation;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.PPDClipboard;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the Controller class for the Scanscribe_05 application.
 * This is the Controller aspect of the Model-View-Controller paradigm for
 * the ss05_MainWindow.
 */
public class ss05_Controller extends Controller implements ITextEntryRecipient
{	
	public InteractionPane m_interaction_pane;

	/** This object helps us get the thumbnail view updated when things have been added, removed, changed, etc. */
	ThumbnailUpdater m_thumbnail_updater;

	public int m_ss_or_ink_mode;

	/**
	 * Defaults on. When on, paste and duplicate promote a provisional composite selection to a
	 * CompositeObject.
	 */
	public boolean m_b_basic_auto_group_mode = true;
	/**
	 * Defaults off. Off forces threshold type 2 on pasted images.
	 */
	public boolean m_b_automaticFGBGProcessingOnImageLoad = false;

	public AlphaColorImage2 m_aci2_last_unprocessed_image = null;
	public BitmapObject m_bo_associated_with_last_unprocessed_image;

	public DList m_dl_primary_object_list = null;

	public DList m_dl_selected_objects_list = new DList();

	public DList m_dl_ceri_list = new DList();

	public CompositeObject m_provisional_composite_object = null;

	/**
	 * Marked transient, so Java serialization skips the text entry pane.
	 */
	public transient InvisibleOverlayTextEntry m_textEntry = null;
	public String m_text_entry_font_family;
	public String m_str_text_entry_font_color;
	public int m_current_text_entry_font_size;
	public ss05_UndoEditAdmin m_UndoEditAdmin_myEditManager;


	/** Reads and interprets cut buffers from the system clipboard or internal, and possibly image buffers from the system clipboard as well.
	*/
	public void paste() {
		Bitmap bitmap_to_paste = null;
		DList bitmap_object_list = new DList();  // used here as a convenient temporary holding place for the bitmap_objects even though they should end up in m_dl_primary_object_list
		DList the_internal_cut_buffer = InteractionPane.getCutBuffer();
		DList display_objects = m_interaction_pane.getDisplayObjects();

		int i_systemClip = PPDClipboard.examineSystemClipboard();
		
		DList co_operation_list = new DList();
		
		// handle System clipboard (the external universe)
		if (( i_systemClip == 2 )
		||  ( i_systemClip == 4 )
		||  ( i_systemClip == 5 ))
		{
			// get vector of objects (images and Strings) from system clipboard
			Vector objectsFromSystemClipboard = PPDClipboard.objectsFromSystemClipboard();
			
			if(objectsFromSystemClipboard==null)
			{
				DebugOutput.println(" Something wrong in getting an awtImage from PPDClipboard.systemClipboardToImage()");
				return;
			}

			Image my_system_image1 = null;
			String my_system_string = null;
			
			// Only the first Image and the first String are kept. Any later ones are ignored.
			for (int i = 0; i<objectsFromSystemClipboard.size(); i++)
			{
				Object tempObject = objectsFromSystemClipboard.elementAt(i);
				if((tempObject instanceof Image) && (my_system_image1 == null))
				{
					my_system_image1 = (Image)tempObject;
				}
				else if ((tempObject instanceof String)&&( my_system_string == null))
				{
					my_system_string = (String)tempObject;
				}
			}

			if(my_system_image1 != null) {
				bitmap_to_paste = new Bitmap(my_system_image1, (byte) 2, 10.0F, 10.0F);

				// take the transparent pixels found in this Bitmap and reset them to be opaque
				bitmap_to_paste.fixACI2TransparentPixels();

				// images that still contain transparency, or any image when automatic processing is off, get no background processing
				jigl.image.Image pasted_image = bitmap_to_paste.getJiglImage();
				// For an AlphaColorImage2, threshold type 2 is set if transparency survived or
				// automatic processing is off. Otherwise the type is left as the Bitmap chose it.
				if (pasted_image instanceof AlphaColorImage2) {
					AlphaColorImage2 aci2_incoming = (AlphaColorImage2) pasted_image;
					if (aci2_incoming.containsTransparentPixel()) {
						bitmap_to_paste.setBackgroundThresholdType(2);
					}
					if (m_b_automaticFGBGProcessingOnImageLoad == false) {
						bitmap_to_paste.setBackgroundThresholdType(2);
					}
				} else {
					if (m_b_automaticFGBGProcessingOnImageLoad == true) {
						DebugOutput.println(" STANDARD processing for " + bitmap_to_paste.toString());
						bitmap_to_paste.setBackgroundThresholdType(1);
					} else {
						DebugOutput.println("NO_PROCESSING processing for " + bitmap_to_paste.toString());
						bitmap_to_paste.setBackgroundThresholdType(2);
						bitmap_to_paste.conditionPhotographicWhite();
					}
				}

				pasted_image = bitmap_to_paste.getJiglImage();
				if (pasted_image instanceof AlphaColorImage2) {
					// The copy is taken before makeBackgroundTransparent runs, so it keeps the
					// pixels as pasted, after the threshold and white conditioning calls above.
					m_aci2_last_unprocessed_image = (AlphaColorImage2) pasted_image.copy();
				} else {
					m_aci2_last_unprocessed_image = null;
				}

				// Nested finally blocks restore the thread priority and hide the activity
				// indicator even if makeBackgroundTransparent throws.
				try {
					Viewer.showActivityIndicator();
					int original_thread_priority = Util.maxOutThisThreadPriority();
					try {
						Bitmap.setShowBitmapProcessingProgress(true);
						bitmap_to_paste.makeBackgroundTransparent();
						Bitmap.setShowBitmapProcessingProgress(false);
					} finally {
						// do this even in the event of a crash
						Util.setThisThreadPriority(original_thread_priority);
					}
				} finally {
					// do this even in the event of a crash
					Viewer.hideActivityIndicator();
				}
			}
			
			// Code 2 yields a BitmapObject from the image, code 4 a TextStringBitmapObject pairing
			// the image with the string, and code 5 text rendered by the text entry pane.
			if (i_systemClip == 2) {
				BitmapObject bitmap_object = new BitmapObject(bitmap_to_paste);
				bitmap_object.setSelfSelectable(true);
				bitmap_object.addSelectable(RufObject.m_null_ruf_object);
				bitmap_object.addSelectable(bitmap_object);
				bitmap_object_list.add(bitmap_object);
				// Only this branch updates the association, so it names the object built from the
				// image just stored in m_aci2_last_unprocessed_image.
				m_bo_associated_with_last_unprocessed_image = bitmap_object;
			}
			else if (i_systemClip == 4) {
				initInvisibleOverlayTextEntryPane();
				AttributedText asr = new AttributedText(my_system_string, m_textEntry);
				TextStringBitmapObject text_string_bitmap_object = new TextStringBitmapObject(bitmap_to_paste, asr);
				text_string_bitmap_object.setSelfSelectable(true);
				text_string_bitmap_object.addSelectable(RufObject.m_null_ruf_object);
				text_string_bitmap_object.addSelectable(text_string_bitmap_object);
				bitmap_object_list.add(text_string_bitmap_object);
			}
			else if (i_systemClip == 5) {
				getInvisibleOverlayTextEntryPane();
				if (m_textEntry.isVisible()) {
					// behavior when text entry pane is visible:  just paste the text
					m_textEntry.insertText(my_system_string);
					// Returns before any selection, undo or display change. The text goes into the
					// visible pane only.
					return;
				} else {
					// behavior when text entry pane is invisible:  create a new TextStringBitmapObject
					AttributedText asr = new AttributedText(my_system_string, m_textEntry);

					// Style, family, color and size are set before getBitmap so the rendered
					// bitmap uses the current text entry settings.
					m_textEntry.setStyledDocument(m_textEntry.makeDefaultStyledDocument(asr));
					m_textEntry.setFontFamily(m_text_entry_font_family);
					m_textEntry.setFontColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
					m_textEntry.setFontSize(m_current_text_entry_font_size);
					bitmap_to_paste = m_textEntry.getBitmap();
					TextStringBitmapObject text_string_bitmap_object = new TextStringBitmapObject(bitmap_to_paste, asr);
					text_string_bitmap_object.setSelfSelectable(true);
					text_string_bitmap_object.addSelectable(RufObject.m_null_ruf_object);
					text_string_bitmap_object.addSelectable(text_string_bitmap_object);
					bitmap_object_list.add(text_string_bitmap_object);
				}
			}
			else {
				DebugOutput.println("ss05_Controller.paste() sees unexpected value of i_systemClip " + i_systemClip);
			}
		}
		else if (( the_internal_cut_buffer == null )
			 ||  (the_internal_cut_buffer.isEmpty()))
		{
			return;
		}
		else
		{
			// handle all of the internal cut_buffer objects (PenStrokes and BitmapObjects)
			Enumeration o = the_internal_cut_buffer.elements();
			RufConcreteObject rco;
			RufConcreteObject newRco = null;	
			while(o.hasMoreElements())
			{
				// Every cut buffer element must be a RufConcreteObject or the cast throws. Other
				// subtypes are skipped.
				rco =(RufConcreteObject)o.nextElement();

				if (rco instanceof BitmapObject)
				{
					// Cloned so the cut buffer keeps its own objects and can be pasted again.
					newRco = (RufConcreteObject)(RufConcreteObject)((BitmapObject)rco).clone();
					newRco.setSelfSelectable(true);
					newRco.addSelectable(RufObject.m_null_ruf_object);
					newRco.addSelectable(newRco);
					bitmap_object_list.add(newRco);
				}
				else if (rco instanceof PenStroke)
				{
					newRco =(RufConcreteObject) new PenStroke((PenStroke)rco);
					newRco.setSelfSelectable(true);
					newRco.addSelectable(RufObject.m_null_ruf_object);
					newRco.addSelectable(newRco);
					bitmap_object_list.add(newRco);
				}	
			}
		}

		// The selection must be set before createProvisionalCompositeObjectForSelection, which
		// works from it.
		setSelectedObjects(bitmap_object_list);
		
		refreshSelectedObjectsViewObjects();
		setToolbarPropertiesForSelectedItems();
		createProvisionalCompositeObjectForSelection();

		m_interaction_pane.selectionsExist(true);
		
		// make it so that this paste operation is CO-aware -- but only if "basic auto-group" is turned on
		if (m_b_basic_auto_group_mode == true) {
			if (promoteAnyProvisionalCompositeSelection()) {
				AddCOOperation add_a_co_operation = new AddCOOperation(m_provisional_composite_object, this);
				// added as a sub-operation of the AddObjectsOperation created below
				co_operation_list.add(add_a_co_operation);
			}
			
			if (m_provisional_composite_object != null) {
				m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1);
			}
		}
		// record the paste for undo/redo
		AddObjectsOperation add_objects_operation = new AddObjectsOperation((DList) bitmap_object_list.clone(),co_operation_list, this);
		m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_operation );
		
		if (m_ss_or_ink_mode == 1) {
			// here's where we make a quick semi-transparent rectangle bitmap
		        BoundingBox bbox = Geometry.unionOfBoundingBoxes(bitmap_object_list);

			Bitmap encircling_mask_highlight_bitmap  = Bitmap.makeSemitransparentRectangleBitmap(bbox);

			EncirclingRegionIndicator encircling_region_indicator = new EncirclingRegionIndicator(encircling_mask_highlight_bitmap);
			// so that it may be found and removed again
			m_dl_ceri_list.add(encircling_region_indicator);
			m_interaction_pane.addDisplayObject(encircling_region_indicator);
		}
		addPrimaryObjects(bitmap_object_list);
		// this is what allows the view to see the current stuff	
		
		display_objects.splice(display_objects.size(),(DList)bitmap_object_list.clone());
		m_thumbnail_updater.scheduleThumbnailUpdate();
		
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}



	/** Create duplicate items in the viewing framework and then set those to be selected.
	*/
	public void duplicateItems (DList _rco_list) {
		RufConcreteObject rco;
		RufConcreteObject newRco = null;  // need this declaration here because of big if-else below
		DList bitmap_object_list = new DList();  // used here as a convenient temporary holding place for the bitmap_objects even though they should end up in m_dl_primary_object_list
		DList display_objects = m_interaction_pane.getDisplayObjects();
		
		// for each Selectable in current selection, create an eqvt Selectable
		Enumeration o = _rco_list.elements();
		while(o.hasMoreElements())
		{
			rco =(RufConcreteObject) o.nextElement();

			if (rco instanceof BitmapObject)
			{
				newRco = (RufConcreteObject)(RufConcreteObject)((BitmapObject)rco).clone();
				newRco.setSelfSelectable(true);
				newRco.addSelectable(RufObject.m_null_ruf_object);
				newRco.addSelectable(newRco);
				((BitmapObject)newRco).translate(30,30);
				bitmap_object_list.add(newRco);
			}
			else if (rco instanceof PenStroke)
			{
				newRco =(RufConcreteObject) new PenStroke((PenStroke)rco);
				((PenStroke)newRco).translate(30,30);
				
				newRco.setSelfSelectable(true);
				newRco.addSelectable(RufObject.m_null_ruf_object);
				newRco.addSelectable(newRco);
				bitmap_object_list.add(newRco);
			}	
		}
		
		// set a selection
		setSelectedObjects(bitmap_object_list);
		
		refreshSelectedObjectsViewObjects();
		setToolbarPropertiesForSelectedItems();
		createProvisionalCompositeObjectForSelection();
		// make it so that this duplicate operation is CO-aware -- but only if "basic auto-group" is turned on
		if (m_b_basic_auto_group_mode == true) {
			// Unlike paste, the AddCOOperation is registered as its own undo step ahead of the
			// AddObjectsOperation.
			if (promoteAnyProvisionalCompositeSelection()) {
				AddCOOperation add_a_co_operation = new AddCOOperation(m_provisional_composite_object, this);
				m_UndoEditAdmin_myEditManager.addEditableOperation(add_a_co_operation);
			}
			
			if (m_provisional_composite_object != null) {
				m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1);
			}
		}
		// record the duplication for undo/redo
		AddObjectsOperation add_objects_operation = new AddObjectsOperation((DList) bitmap_object_list.clone(),new DList(),this);
		m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_operation );		
		
		addPrimaryObjects(bitmap_object_list);
		display_objects.splice(display_objects.size(),(DList)bitmap_object_list.clone());
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();		
		m_thumbnail_updater.scheduleThumbnailUpdate();
	}
	
	/**
	   Merges the given RufConcreteObjects into a single PenStroke or, failing that, a single BitmapObject,
	   and updates the CompositeObjects that they support.
	*/
	public void mergeItems(DList _rco_list) {
		RufConcreteObject rco = null;
		RufConcreteObject merged_rco = null;
		
		DList union_co_list = new DList();
		DList ok_union_co_list = new DList();
		DList bitmap_list = new DList();
		DList old_pstroke_path_list = new DList();
		DList co_operation_list = new DList();

		// first align the selected list with the primary object list
		RufConcreteObject.alignRCOsOrderWithReferenceDList(_rco_list, m_dl_primary_object_list);

		boolean b_all_rcos_are_penstrokes = true;
		Enumeration e = _rco_list.elements();
		while(e.hasMoreElements())
		{
			rco =(RufConcreteObject)e.nextElement();
			
			union_co_list = Util.setUnion(union_co_list, gatherCOsSupportedByRCO(rco));
			
			if (!(rco instanceof PenStroke)) {
				b_all_rcos_are_penstrokes = false;
			}
		}
		
		if (b_all_rcos_are_penstrokes) {
			merged_rco = PenStroke.attemptToMergePenStrokes(_rco_list);
			if (merged_rco == null) {
				// a merge error occurred -- fall back to merging by bitmap
				b_all_rcos_are_penstrokes = false;
			}
		}
		
		// Also reached when the PenStroke merge returned null. Objects that are neither
		// BitmapObject nor PenStroke are skipped. If none remain, merged_rco stays null and the
		// method returns below with nothing changed.
		if (!b_all_rcos_are_penstrokes) {
			Enumeration bitmaps =_rco_list.elements();
			while(bitmaps.hasMoreElements())
			{
				rco =(RufConcreteObject)bitmaps.nextElement();
				if(rco instanceof BitmapObject) {
					BitmapObject bitmap_object_rco = (BitmapObject)rco;
					Bitmap temp_bitmap = bitmap_object_rco.getBitmap();
					bitmap_list.add(temp_bitmap);
				} else if(rco instanceof PenStroke) {
					PenStroke penStrokeCO = (PenStroke) rco;
					Bitmap temp_bitmap = Bitmap.createAndRenderPathIntoColorBitmap(penStrokeCO.getPath(), penStrokeCO.getColor().getRGB());
					bitmap_list.add(temp_bitmap);
				} else {
					continue;
				}
				// The union is recomputed over the growing list on each pass, so the BitmapObject
				// left after the loop covers every contributing object.
				Bitmap merged_bitmap = Bitmap.union(bitmap_list);
				BitmapObject merged_bitmap_object = new BitmapObject(merged_bitmap);
				merged_rco = merged_bitmap_object;
			}
		}
		
		if (merged_rco == null) {
			return;
		}
		
		merged_rco.setSelfSelectable(true);
		merged_rco.addSelectable(RufObject.m_null_ruf_object);
		merged_rco.addSelectable(merged_rco);

		// keep only the CompositeObjects that also have support atoms outside _rco_list
		e = union_co_list.elements();
		while (e.hasMoreElements()) {
			CompositeObject co = (CompositeObject) e.nextElement();
			DList supportAtoms = co.getSupportAtoms();

			// - return a list representing the set difference of two lists.
			DList sd_result = Util.setDifference(supportAtoms, _rco_list);
			
			if(sd_result.size()>0){
				ok_union_co_list.add(co);
			}
		}
		
		e = ok_union_co_list.elements();
		while (e.hasMoreElements()) {
			CompositeObject affected_co = (CompositeObject) e.nextElement();

			// replace the merged support atoms with the merged object
			DList obsolete_rco_list = Util.setIntersection(affected_co.getSupportAtoms(), _rco_list);
			Enumeration obsolete = obsolete_rco_list.elements();
			while (obsolete.hasMoreElements()) {
				rco = (RufConcreteObject) obsolete.nextElement();
				affected_co.removeSupportAtomDealWithSupportRole(rco);
			}
			affected_co.addSupportAtomDealWithSupportRole(merged_rco);

			// must adjust bounding box
			BoundingBox updated_bbox = BoundingBox.unionObjectsBoundingBoxes(affected_co.getSupportAtoms());
			affected_co.setBoundingBox(updated_bbox);
				
			DList merged_rco_dlist = new DList();
			merged_rco_dlist.add(merged_rco);
			ChangeCOMembershipOperation change_co_op = new ChangeCOMembershipOperation(affected_co, obsolete_rco_list, merged_rco_dlist, this);
			co_operation_list.add(change_co_op);
		}
			
		RemoveObjectsOperation remove_objects_operation = new RemoveObjectsOperation(_rco_list, null, co_operation_list, this);
		DList merged_rco_dlist = new DList();
		merged_rco_dlist.add(merged_rco);
		// The removal, with its membership changes, is nested inside the add operation, so a merge
		// is recorded as a single undo step.
		AddObjectsOperation add_objects_operation = new AddObjectsOperation(merged_rco_dlist, remove_objects_operation, this);
		m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_operation);

		// we changed the world -- remove the old selectable objects
		removePrimaryObjects(_rco_list);
				
		Enumeration display = _rco_list.elements();
		RufConcreteObject next_element;
		while(display.hasMoreElements())
		{
			next_element =(RufConcreteObject)display.nextElement();
			m_interaction_pane.removeDisplayObject(next_element);
		}
		
		// the new selection refers to the final merged object
		merged_rco_dlist = new DList();
		merged_rco_dlist.add(merged_rco);
		setSelectedObjects(merged_rco_dlist);
		refreshSelectedObjectsViewObjects();
		setToolbarPropertiesForSelectedItems();
		
		addPrimaryObject(merged_rco);
		// this is what allows the view to see the current stuff	
		m_interaction_pane.addDisplayObject(merged_rco);
			
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}
	
	/** Replaces the first BitmapObject in the current selection by one new BitmapObject
	    per connected component of its bitmap.
	*/
	public void breakSelectedBitmapObjectsIntoConnectedComponents() {
		// Group memberships of the whole selection are dropped before any object is split.
		removeRCOsGroupMemberships(m_dl_selected_objects_list);
		Enumeration rco = m_dl_selected_objects_list.elements();
		try {
			Viewer.showActivityIndicator();
			while(rco.hasMoreElements()) {
				RufConcreteObject this_rco = null;
				BitmapObject original_bitmap_object = null;
				Object t_obj = rco.nextElement();
				if (t_obj instanceof BitmapObject) {
					this_rco = (BitmapObject) t_obj;
					original_bitmap_object = (BitmapObject) this_rco;
					Bitmap original_bitmap = original_bitmap_object.getBitmap();
					DebugOutput.println("calling bitmap.connectedFiguresMask() on " + original_bitmap.toString());

					// Transparency must be applied before masking. A bitmap already transparent is
					// not processed again.
					if (original_bitmap.m_b_backgroundTransparent != true) {
						original_bitmap.makeBackgroundTransparent();
					}
					
					Viewer.showActivity("Masking");
					
					DList connected_component_bitmap_list = original_bitmap.connectedFiguresMaskReturnBitmaps(ConnectedFigure2.m_default_connectivity);
					// the component enumeration replaces the selection enumeration, so the outer loop ends after this object
					rco = connected_component_bitmap_list.elements();

					// The original is removed before its components are added, so it is not left
					// alongside them.
					removePrimaryObject(original_bitmap_object);
					m_interaction_pane.removeDisplayObject(original_bitmap_object);
					Viewer.showActivity("BitmapObjects");
					while (rco.hasMoreElements()) {
						Bitmap component_bitmap = (Bitmap) rco.nextElement();
				
						BitmapObject bitmap_object = new BitmapObject(component_bitmap);
						bitmap_object.setSelfSelectable(true);
						bitmap_object.addSelectable(RufObject.m_null_ruf_object);
						bitmap_object.addSelectable(bitmap_object);
				
						addPrimaryObject(bitmap_object);
						m_interaction_pane.addDisplayObject(bitmap_object);
					}
				}
			}
		} finally {
			Viewer.hideActivityIndicator();
		}
		
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}


	/** An encircling region indicator is a BitmapObject that marks the bounding box of some objects.
	 */
	public static class EncirclingRegionIndicator extends BitmapObject {
		public EncirclingRegionIndicator(Bitmap _bitmap) {
			super(_bitmap);
			// The indicator can select itself. It is kept in m_dl_ceri_list by paste so it can be
			// removed again.
			m_self_selectable_p = true;
		}
	}

	public float CLUSTER_SCORE_THRESHOLD = 0.6F;
	public float CLUSTER_STABILITY_THRESHOLD = 0.4F;
	public boolean m_b_structure_run_p = false;

	public static DList db_vrss;
	public static DList db_boss;
	public static DList db_bors;
	public static DList db_borps;
	public static DList db_bors2;
	public static DList db_bors3;
	public static DList db_borps3;
	public static DList db_bors4;
	public static DList db_borps4;
	public static DList db_bors5;
	public static DList db_borps5;
	public static DList db_wgrs; 
	public static DList db_bors6;
	public static DList db_sc;
	public static DList db_sc0802; 
}
