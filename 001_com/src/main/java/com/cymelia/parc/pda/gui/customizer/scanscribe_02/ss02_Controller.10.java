package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AddObjectsOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.ChangeCOMembershipOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.RemoveObjectsOperation;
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
import java.util.Enumeration;
import java.util.Vector;
import jigl.image.Image;

/**
 * Editing controller that turns pasted, duplicated, merged or split items into primary objects,
 * keeps the selection and display pane in step, and records undoable operations.
 */
public class ss02_Controller extends Controller
  implements ITextEntryRecipient
{
  InteractionPane m_interaction_pane;

  public boolean m_b_basic_auto_group_mode =  true;
  public boolean m_b_automaticProcessingOnImageLoad = true;

  /**
   * Copy of the pasted image taken before background processing, or null when that image is not an
   * AlphaColorImage2.
   */
  public AlphaColorImage2 m_aci2_last_unprocessed_image = null;
  /**
   * Set only when a clipboard image is pasted as a plain BitmapObject.
   */
  public BitmapObject m_bo_associated_with_last_unprocessed_image;

  public DList m_dl_primary_object_list = null; 
  public DList m_dl_selected_objects_list = new DList();
  /**
   * Encircling indicators added by paste, kept here as well as on the display pane.
   */
  public DList m_dl_ceri_list = new DList();
  
  public static class EncirclingRegionIndicator extends BitmapObject
  {
    public EncirclingRegionIndicator(Bitmap bitmap)
    {
      super(bitmap);
      // Set here so every indicator is selectable on its own from construction.
      m_self_selectable_p = true;
    }
  }

  public CompositeObject m_provisional_composite_object = null;

  public transient InvisibleOverlayTextEntry m_textEntry = null;
  public String m_text_entry_font_family;
  public int m_default_text_entry_font_size;
  public String m_str_text_entry_font_color;
  public ss02_UndoEditAdmin m_UndoEditAdmin_myEditManager;

  
  public void paste() 
  {
    Bitmap bitmap = null;
    DList duplicate_item_list = new DList();
    DList our_cut_buffer = InteractionPane.getCutBuffer();
    DList disp_list = m_interaction_pane.getDisplayObjects();
    int i_systemClip =  PPDClipboard.examineSystemClipboard();
    DList co_operation_list = new DList();

    DebugOutput.println(" examineSystemClipboard returns "+ i_systemClip);
    // Codes 2, 4 and 5 read from the system clipboard; any other code falls through to the
    // internal cut buffer.
    if (i_systemClip == 2 || 
        i_systemClip == 4 ||
        i_systemClip == 5) 
    {
      Vector objs =  PPDClipboard.objectsFromSystemClipboard();
      java.awt.Image awtImage = null;
      if (objs == null) 
      {
        DebugOutput.println(" Something wrong in getting an awtImage from PPDClipboard.systemClipboardToImage()");
        return;
      }
      String strText = null;
      // Only the first image and the first string found are kept; later ones of the same kind are
      // ignored.
      for (int i = 0; i < objs.size(); i++) 
      {
        Object obj = objs.elementAt(i);
        if (obj instanceof java.awt.Image && awtImage == null) 
        {
          awtImage = (java.awt.Image) obj;
        }
        else if (obj instanceof String && strText == null) 
        {
          strText = (String) obj;
        }
      }
      if (awtImage != null) 
      {
        bitmap =  new Bitmap (awtImage,(byte) 2,10f,10f);
        if (m_b_automaticProcessingOnImageLoad) 
        {
          DebugOutput.println(" STANDARD processing for "+ bitmap.toString());
          bitmap.setBackgroundThresholdType(1);
        }
        else 
        {
          DebugOutput.println("NO_PROCESSING processing for "+ bitmap.toString());
          bitmap.setBackgroundThresholdType(2);
            // in paste case, default is clean white
          bitmap.conditionPhotographicWhite();
        }
          // save a first cut
        Image jigl_image =  bitmap.getJiglImage();
        if (jigl_image instanceof AlphaColorImage2) 
        {
          m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image.copy();
        }
        else 
        {
          m_aci2_last_unprocessed_image = null;
        }
        // Nested finally blocks restore the thread priority and then hide the indicator, even if
        // processing throws.
        try 
        {
          Viewer.showActivityIndicator();
          int i_currentPriority = Util.maxOutThisThreadPriority();
          try 
          {
            Bitmap.setShowBitmapProcessingProgress(true);
            bitmap.makeBackgroundTransparent();
            Bitmap.setShowBitmapProcessingProgress(false);
          }
          finally 
          {
            Util.setThisThreadPriority(i_currentPriority);
          }
        }
        finally 
        {
          Viewer.hideActivityIndicator();
        }
      }
      // Code 2 pastes the image alone, code 4 pairs the clipboard image with the text, and the
      // remaining code renders the text into a new bitmap.
      if (i_systemClip == 2) 
      {
        BitmapObject new_bo = new BitmapObject(bitmap);
        new_bo.setSelfSelectable(true);
        // Each new object is made selectable as itself and is given the null object and itself as
        // selectables, the same as everywhere in this class.
        new_bo.addSelectable(RufObject.m_null_ruf_object);	
        new_bo.addSelectable(new_bo);
        duplicate_item_list.add(new_bo);
        m_bo_associated_with_last_unprocessed_image = new_bo;
      }
      else if (i_systemClip == 4) 
      {
        initInvisibleOverlayTextEntryPane();
        AttributedText attrText =  new AttributedText(strText, m_textEntry);
        TextStringBitmapObject tsbo =  new TextStringBitmapObject(bitmap, attrText);
        tsbo.setSelfSelectable(true);
        tsbo.addSelectable(RufObject.m_null_ruf_object);	
        tsbo.addSelectable(tsbo);
        duplicate_item_list.add(tsbo);
      }
      else 
      {
        getInvisibleOverlayTextEntryPane();
        AttributedText attrText =  new AttributedText(strText, m_textEntry);
        m_textEntry.setStyledDocument(m_textEntry.makeDefaultStyledDocument(attrText));
        m_textEntry.setFontFamily( m_text_entry_font_family);
        m_textEntry.setFontColor( ColorUtils.stringColorToColor( m_str_text_entry_font_color));
        m_textEntry.setFontSize( m_default_text_entry_font_size);
        // The rendered text bitmap replaces any clipboard image, so this object always shows the
        // text.
        bitmap = m_textEntry.getBitmap();
        m_textEntry.setVisible( false);
        TextStringBitmapObject tsbo =  new TextStringBitmapObject(bitmap, attrText);
        tsbo.setSelfSelectable(true);
        tsbo.addSelectable(RufObject.m_null_ruf_object);	
        tsbo.addSelectable(tsbo);
        duplicate_item_list.add(tsbo);
      }
    }
    else if (our_cut_buffer != null && !our_cut_buffer.isEmpty()) 
    {
      Enumeration iterator = our_cut_buffer.elements();
      while (iterator.hasMoreElements()) 
      {
        RufConcreteObject rco =  (RufConcreteObject) iterator.nextElement();
        // Only BitmapObjects and PenStrokes are copied; other cut-buffer entries are skipped, and
        // pasted copies keep their original position.
        if (rco instanceof BitmapObject) 
        {
          RufConcreteObject duplicate_rco =  (RufConcreteObject) ((BitmapObject) rco).clone();
            // self-y
          duplicate_rco.setSelfSelectable( true);
          duplicate_rco.addSelectable( RufObject.m_null_ruf_object);	
          duplicate_rco.addSelectable( duplicate_rco);
          duplicate_item_list.add(duplicate_rco);
        }
        else if (rco instanceof PenStroke) 
        {
          RufConcreteObject duplicate_rco =  new PenStroke( (PenStroke) rco);
            // self-y
          duplicate_rco.setSelfSelectable( true);
          duplicate_rco.addSelectable( RufObject.m_null_ruf_object);	
          duplicate_rco.addSelectable( duplicate_rco);
          duplicate_item_list.add(duplicate_rco);
        }
      }
    }
    else 
    {
      // Nothing usable on either clipboard, so the selection and the undo history stay unchanged.
      return;
    }

      // move over to the multiple select case
    setSelectedObjects(duplicate_item_list);
    refreshSelectedObjectsViewObjects();
    createProvisionalCompositeObjectForSelection();
    m_interaction_pane.selectionsExist(true);
    setActionMode(2);
    if (m_b_basic_auto_group_mode) 
    {
      if (promoteAnyProvisionalCompositeSelection()) 
      {
        AddCOOperation  add_co_op =  new AddCOOperation(m_provisional_composite_object, this);
        // The composite step goes into the add operation's list, so undoing the paste also undoes
        // the grouping.
        co_operation_list.add(add_co_op);
      }
    }
    // Clones are passed here and to splice because splice moves the nodes out of the list it is
    // given, which would empty duplicate_item_list.
    AddObjectsOperation  add_objects_op =  new AddObjectsOperation(
      (DList) duplicate_item_list.clone(), co_operation_list,this);
    m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);
      // create the ring item/encircling region marker works
    BoundingBox bbox =  Geometry.unionOfBoundingBoxes(duplicate_item_list);
    Bitmap encircling_mask_highlight_bitmap =  Bitmap.makeSemitransparentRectangleBitmap(bbox);
    EncirclingRegionIndicator eri =  new EncirclingRegionIndicator(encircling_mask_highlight_bitmap);
    m_dl_ceri_list.add(eri);
    m_interaction_pane.addDisplayObject(eri);
    addPrimaryObjects(duplicate_item_list);
    // Copies are appended at the end of the display list.
    disp_list.splice(disp_list.size(), (DList) duplicate_item_list.clone());
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    return;
  }
  /**
   * Copies BitmapObjects and PenStrokes in rco_list, each offset by 30, 30 so it does not sit
   * exactly on its original, and selects the copies. Other types are skipped.
   */
  public void duplicateItems(DList rco_list) 
  {
    DList duplicate_item_list = new DList();
    DList disp_list = m_interaction_pane.getDisplayObjects();

    Enumeration iterator = rco_list.elements();
    while (iterator.hasMoreElements()) 
    {
      RufConcreteObject rco =  (RufConcreteObject) iterator.nextElement();
      if (rco instanceof BitmapObject) 
      {
        RufConcreteObject duplicate_rco =  (RufConcreteObject) ((BitmapObject) rco).clone();
        duplicate_rco.setSelfSelectable( true);
        duplicate_rco.addSelectable( RufObject.m_null_ruf_object);	
        duplicate_rco.addSelectable( duplicate_rco);
        ((BitmapObject) duplicate_rco).translate( 30f,30f);
        duplicate_item_list.add(duplicate_rco);
      }
      else if (rco instanceof PenStroke) 
      {
        RufConcreteObject duplicate_rco =  new PenStroke( (PenStroke) rco);
        ((PenStroke) duplicate_rco).translate( 30f,30f);
          // self-y
        duplicate_rco.setSelfSelectable( true);
        duplicate_rco.addSelectable( RufObject.m_null_ruf_object);	
        duplicate_rco.addSelectable( duplicate_rco);
        duplicate_item_list.add(duplicate_rco);
      }
    }

      // move over to the multiple select case
    setSelectedObjects(duplicate_item_list);
    refreshSelectedObjectsViewObjects();
    createProvisionalCompositeObjectForSelection();
    setActionMode(2);
    if (m_b_basic_auto_group_mode) 
    {
      if (promoteAnyProvisionalCompositeSelection()) 
      {
        AddCOOperation  add_co_op =  new AddCOOperation(m_provisional_composite_object, this);
        // Unlike paste, the grouping is recorded as its own undo step ahead of the add.
        m_UndoEditAdmin_myEditManager.addEditableOperation(add_co_op);
      }
    }
    AddObjectsOperation  add_objects_op =  new AddObjectsOperation(
      (DList) duplicate_item_list.clone(), new DList(),this);
    m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);
    addPrimaryObjects(duplicate_item_list);
    disp_list.splice(disp_list.size(), (DList) duplicate_item_list.clone());
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    return;
  }
  
  /**
   * Replaces rco_list with one object, either a merged PenStroke or a union bitmap, and rewires
   * the composites that rco_list supported.
   */
  public void mergeItems(DList rco_list) 
	{
    RufConcreteObject merge_rco = null;
    DList union_co_list =  new DList();
    DList ok_union_co_list =  new DList();
    DList bitmap_list =  new DList();
    DList rco_obsolete_co_list =  new DList();
    DList change_op_list =  new DList();

    // Brings rco_list into the order of the primary object list before the merge.
    RufConcreteObject.alignRCOsOrderWithReferenceDList( rco_list, m_dl_primary_object_list);
    boolean b_all_penstrokes = true;
    Enumeration iterator = rco_list.elements();
    while (iterator.hasMoreElements()) 
    {
      RufConcreteObject rco =  (RufConcreteObject) iterator.nextElement();
      union_co_list = Util.setUnion( union_co_list, gatherCOsSupportedByRCO( rco));
      if (!( rco instanceof PenStroke)) 
      {
        b_all_penstrokes = false;
      }
    }
    if (b_all_penstrokes) 
    {
      // A null result means the strokes could not be merged, so they fall back to bitmap union.
      merge_rco =  PenStroke.attemptToMergePenStrokes( rco_list);
      if (merge_rco == null) 
      {
        b_all_penstrokes = false;
      }
    }
    if (!b_all_penstrokes) 
    {
      iterator =  rco_list.elements();
      while (iterator.hasMoreElements()) 
      {
        RufConcreteObject rco =  (RufConcreteObject) iterator.nextElement();
        if (rco instanceof BitmapObject) 
        {
          BitmapObject bo = (BitmapObject) rco;
          bitmap_list.add( bo.getBitmap());
        }
        else if (rco instanceof PenStroke) 
        {
          PenStroke ps = (PenStroke) rco;
          Bitmap ps_bitmap =  Bitmap.createAndRenderPathIntoColorBitmap( ps.getPath(), ps.getColor().getRGB());
          bitmap_list.add( ps_bitmap);
        }
        // Each pass rebuilds the union from the bitmaps gathered so far; the object left after the
        // last pass covers all of them.
        Bitmap merge_bitmap =  Bitmap.union( bitmap_list);
        BitmapObject merge_bo =  new BitmapObject( merge_bitmap);
        merge_rco = merge_bo;
      }
    }
    merge_rco.setSelfSelectable( true);
    merge_rco.addSelectable( RufObject.m_null_ruf_object);	
    merge_rco.addSelectable( merge_rco);
    iterator = union_co_list.elements();
    while (iterator.hasMoreElements()) 
    {
      CompositeObject co =  (CompositeObject) iterator.nextElement();
        // would this be made obsolete by the merge?
      if (Util.setDifference( co.getSupportAtoms(), rco_list).size() > 0) 
      {
          // no.  at least one support atom outside rco_list remains, so the
          // composite keeps its support role.
        ok_union_co_list.add( co);
      }
    }
    iterator = ok_union_co_list.elements();
    while (iterator.hasMoreElements()) 
    {
      CompositeObject co =  (CompositeObject) iterator.nextElement();
      // For the {a,b,c} composite, a and b are removed and the merged object is added, leaving {c,
      // merged}, and the box is recomputed from those atoms.
      DList this_co_now_obsolete_rcos = Util.setIntersection( co.getSupportAtoms(), rco_list);
      Enumeration iterator2 = this_co_now_obsolete_rcos.elements();
      while (iterator2.hasMoreElements()) 
      {
        RufConcreteObject rco =  (RufConcreteObject) iterator2.nextElement();
        co.removeSupportAtomDealWithSupportRole( rco);
      }
      co.addSupportAtomDealWithSupportRole( merge_rco);
      BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(co.getSupportAtoms()); 
      co.setBoundingBox(new_bbox);
      DList merge_rco_dlist = new DList();
      merge_rco_dlist.add(merge_rco);
      ChangeCOMembershipOperation change_op =  new ChangeCOMembershipOperation( 
        co, this_co_now_obsolete_rcos, 
        merge_rco_dlist, this);
      change_op_list.add(change_op);
    }
    // The remove operation is nested inside the add, so one undo step restores the originals and
    // their composite membership.
    RemoveObjectsOperation remove_objects_op =  new RemoveObjectsOperation( rco_list, null, change_op_list,this);
    DList merge_rco_dlist = new DList();
    merge_rco_dlist.add(merge_rco);
    AddObjectsOperation add_objects_op =  new AddObjectsOperation(merge_rco_dlist, remove_objects_op,this);
    m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);
    // Originals leave the model and the pane before the merged object is added.
    removePrimaryObjects(rco_list);
    iterator =  rco_list.elements();
    while (iterator.hasMoreElements()) 
    {
      RufConcreteObject rco =  (RufConcreteObject) iterator.nextElement();
      m_interaction_pane.removeDisplayObject(rco);
    }
      // move over to the single select case
    merge_rco_dlist = new DList();
    merge_rco_dlist.add(merge_rco);
    setSelectedObjects(merge_rco_dlist);
    refreshSelectedObjectsViewObjects();
    addPrimaryObject(merge_rco);
    m_interaction_pane.addDisplayObject(merge_rco);
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    return;
	}
  
  public void breakSelectedBitmapObjectsIntoConnectedComponents() 
  {
    DebugOutput.println(" in breakSingle...");
    // Group memberships are cleared first, because the original objects stop existing.
    removeRCOsGroupMemberships(m_dl_selected_objects_list);
    Enumeration iterator = m_dl_selected_objects_list.elements();
    try 
    {
      Viewer.showActivityIndicator();
      while (iterator.hasMoreElements()) 
      {
        Object object =  iterator.nextElement();
        if (object instanceof BitmapObject) 
          {
          BitmapObject orig_bo =  (BitmapObject) object;
          Bitmap orig_bitmap = orig_bo.getBitmap();
          DebugOutput.println("calling bitmap.connectedFiguresMask() on "+
            orig_bitmap.toString());
          // Masking is done only on a transparent-background bitmap; the bitmap is converted in
          // place when needed.
          if (!orig_bitmap.m_b_backgroundTransparent) 
            {
            orig_bitmap.makeBackgroundTransparent();
            }
          Viewer.showActivity("Masking");
          DList connected_component_bitmaps = orig_bitmap.connectedFiguresMaskReturnBitmaps(2);
          iterator = connected_component_bitmaps.elements();
          // The original is removed before its pieces are added, so both are never on the pane
          // together.
          removePrimaryObject(orig_bo);
          m_interaction_pane.removeDisplayObject(orig_bo);
          Viewer.showActivity("BitmapObjects");
          while (iterator.hasMoreElements()) 
            {
            Bitmap bitmap =  (Bitmap) iterator.nextElement();
            // Each connected component becomes its own selectable primary object.
            BitmapObject bo = new BitmapObject(bitmap);
            bo.setSelfSelectable( true);
            bo.addSelectable(RufObject.m_null_ruf_object);	
            bo.addSelectable( bo);
            addPrimaryObject(bo);
            m_interaction_pane.addDisplayObject(bo);
            }
          }
        }
      }
    finally 
    {
      Viewer.hideActivityIndicator();
    }
	m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}

  public float CLUSTER_SCORE_THRESHOLD =  0.6f;
  public float CLUSTER_STABILITY_THRESHOLD =  0.4f;
  public boolean m_b_structure_run_p =  false;
  public static DList db_vrss;     // any image part regions
  public static DList db_boss;      // any objects in the image (some may have anything in them)
  public static DList db_bors;      // initial fig figs
  public static DList db_borps;     // initial pradd fig figs
  public static DList db_bors2;      // grown fig/ground
  public static DList db_bors3;      // dilated
  public static DList db_borps3;     // dilated + pradd
  public static DList db_bors4;      // consolidated several group regions
  public static DList db_borps4;     // consolidated several group regions + pradd
  public static DList db_bors5;      // hull fill (isolated chars/lines) + doc bound
  public static DList db_borps5;     // hull fill (isolated chars/lines) + doc bound + pradd
  public static DList db_wgrs;         // WORK REGIONS
  public static DList db_bors6;  
  public static DList db_sc;
  public static DList db_sc0802;

}
