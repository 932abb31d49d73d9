package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.PMTable;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.ApplyImageProcessingOperation;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;
import java.util.Enumeration;
import javax.swing.JOptionPane;

import jigl.image.BinaryImage;
import jigl.image.Image;

public class ss02_Controller extends Controller implements ITextEntryRecipient
{
  InteractionPane m_interaction_pane;
  DisplayPanel m_display_panel;
  public ss02_Customizer m_customizer;

  protected boolean m_b_maskOnLoad = false;
  protected boolean m_b_structureOnLoad = false;

  public boolean m_b_automaticProcessingOnImageLoad = true;
    
  public DList m_dl_window_buffer_list;
  public WindowBuffer m_current_window_buffer; // contains the current object_list

  /**
   * This is the same list object as the current buffer's m_dl_object_list, reassigned on every
   * swap.
   */
  public DList m_dl_primary_object_list = null; // the object list of m_current_window_buffer

  public DList m_dl_selected_objects_list = new DList();
  public ss02_UndoEditAdmin m_UndoEditAdmin_myEditManager;


public void swapInWindowBuffer(WindowBuffer incoming_window_buffer) {
  WindowBuffer outgoing_window_buffer = m_current_window_buffer;

  // On null, nothing has been changed yet.
  if (incoming_window_buffer == null) {
    DebugOutput.println("Problem, a null selected_window_buffer was passed");
    return;
  }

  // Clear the pending processing target, the selection and provisional edits before switching
  // lists, because they refer to objects of the outgoing buffer.
  m_bo_to_process = null;

  clearSelectedObjectsList();
  refreshSelectedObjectsViewObjects();

  nullifyAnyProvisionalCompositeSelection();
  undoAndClearLatestSplitOperations();

  m_dl_primary_object_list = incoming_window_buffer.m_dl_object_list;
  m_UndoEditAdmin_myEditManager = incoming_window_buffer.m_undo_manager;

  // initialize the state of the edit menu with information from the current buffer

  // set Undo
  if ( m_UndoEditAdmin_myEditManager.m_UM_undoManager.canUndo() ) {
    m_customizer.m_menuItem_EditUndo.setEnabled(true);
  }
  else {m_customizer.m_menuItem_EditUndo.setEnabled(false);}

  if ( m_UndoEditAdmin_myEditManager.m_UM_undoManager.canRedo() ) {
    m_customizer.m_menuItem_EditRedo.setEnabled(true);
  }
  else {m_customizer.m_menuItem_EditRedo.setEnabled(false);}

  m_customizer.m_menuItem_EditSelectAnchored.setEnabled(
		     anyAnchoredObjectsHere(m_dl_primary_object_list));

  m_customizer.setSelectedWindowMenuItem(incoming_window_buffer.m_str_buffer_name);

  m_current_window_buffer = incoming_window_buffer;
  m_interaction_pane.setFileName(incoming_window_buffer.getBufferName());
  m_interaction_pane.setZoomParams(incoming_window_buffer.m_zoom_params);

  // -1 leaves no zoom entry selected, since the buffer's own zoom need not match any entry.
  m_customizer.m_box_zoom.setSelectedIndex(-1);

  // The pane gets a clone rather than the buffer's own list, so changes to the pane's display list
  // do not alter the stored object list.
  m_interaction_pane.setDisplayObjects((DList)m_dl_primary_object_list.clone());
  m_interaction_pane.setDirty(m_current_window_buffer.isDirty());

  m_display_panel.setFloatImageSize(incoming_window_buffer.getFloatImageSize());

  m_interaction_pane.getPageSetupParams().setYokeHeightWidth(incoming_window_buffer.getYokeHeightWidth());
  m_interaction_pane.getPageSetupParams().setDotsPerInch(incoming_window_buffer.getDotsPerInch());
  m_display_panel.setImageWidth(incoming_window_buffer.getDPImageWidth());
  m_display_panel.setImageHeight(incoming_window_buffer.getDPImageHeight());
  
  m_interaction_pane.setPMTable(incoming_window_buffer.getPMTable());
  m_interaction_pane.repaintTheDisplayPanelYouTurkey();
}


public void deleteWindowBuffer(String target_buffer_name) {

  WindowBuffer selected_window_buffer = null;

  for (Enumeration iterator=m_dl_window_buffer_list.elements();
       iterator.hasMoreElements(); ) {
    WindowBuffer wb = (WindowBuffer)iterator.nextElement();
    if (wb.m_str_buffer_name == target_buffer_name) {
      selected_window_buffer = wb;
      break;
    }
  }

  if (selected_window_buffer == null) {
    DebugOutput.println("Problem, a null selected_window_buffer was passed in delete");
    return;
  }

  deleteWindowBuffer(selected_window_buffer);

}

public void deleteWindowBuffer(WindowBuffer selected_window_buffer) {

  if (selected_window_buffer == null) {
    DebugOutput.println("Problem, a null selected_window_buffer was passed in delete");
    return;
  }

  // if the last unprocessed image belongs to an object in the buffer
  // to be removed, forget about that image

  if (m_bo_associated_with_last_unprocessed_image != null) {
    if (selected_window_buffer.m_dl_object_list.
	contains(m_bo_associated_with_last_unprocessed_image)) {
      DebugOutput.println("nulling out m_aci2_last_unprocessed_image");
      m_bo_associated_with_last_unprocessed_image = null;
      m_aci2_last_unprocessed_image = null;
    }
  }

  m_customizer.removeWindowMenuItem(
		       selected_window_buffer.m_str_buffer_name);

  m_dl_window_buffer_list.remove( selected_window_buffer);

  // Deleting a buffer that is not current leaves the display untouched. If no buffers remain, a
  // fresh empty unnamed buffer is created so that there is always a current buffer. Otherwise the
  // last buffer in the list becomes current.
  if ( m_current_window_buffer == selected_window_buffer) {
    if ( m_dl_window_buffer_list.size() == 0) {
      String name = gensymNewUnnamedBufferName();
      m_current_window_buffer =
	new WindowBuffer(name,new DList(), 
			 new ss02_UndoEditAdmin(m_customizer.m_menuItem_EditUndo,
						m_customizer.m_menuItem_EditRedo),
			 new PMTable());
      m_dl_window_buffer_list = new DList();
      m_dl_window_buffer_list.add(m_current_window_buffer);
      m_customizer.addNewWindowMenuItem(name);
    }
    else {
      m_current_window_buffer = (WindowBuffer)(m_dl_window_buffer_list.at(m_dl_window_buffer_list.size()-1));
    }
    m_dl_primary_object_list = m_current_window_buffer.m_dl_object_list;
    swapInWindowBuffer(m_current_window_buffer);
  }

}

/**
 * Only dirty buffers are asked. The first cancel stops the loop and later buffers are not asked.
 * Any other outcome returns 0.
 */
public int querySaveAllWindowBuffers() {
  int this_query_save_return_val = 0;
  for (Enumeration iterator=m_dl_window_buffer_list.elements();
       iterator.hasMoreElements(); ) {
    WindowBuffer window_buffer = (WindowBuffer)iterator.nextElement();
    if ( window_buffer.isDirty()) {
      this_query_save_return_val = window_buffer.querySave(false);
    }
    if (this_query_save_return_val == JOptionPane.CANCEL_OPTION) {return JOptionPane.CANCEL_OPTION;}
  }
  return 0;
}


  @Override
  public void acceptDisplayItems(String buffer_name, DList display_items) {

    BitmapObject bo = null;

    // Three cases are handled: several items or one non-Bitmap become an object buffer, zero items
    // become an empty buffer, and a single Bitmap is loaded as an image.
    if (display_items.size() > 1 || (display_items.size() == 1 && !(display_items.at(0) instanceof Bitmap))) {

      // display_items is a set of RufConcreteObjects

      DList new_primary_object_list = (DList)display_items.clone();
      m_interaction_pane.setZoomToFit(new_primary_object_list);
      m_customizer.m_box_zoom.setSelectedIndex(-1);

      for (Enumeration iterator=display_items.elements(); iterator.hasMoreElements(); ) {
	Object object = iterator.nextElement();
	if ( !(object instanceof RufConcreteObject)) {
	  DebugOutput.println("puzzled in acceptDisplayItems, loading " + 
			      display_items.size() + " items but this one is not a RufConcreteObject");
	}
      }

      WindowBuffer new_window_buffer = 
	new WindowBuffer(buffer_name,new_primary_object_list);
      new_window_buffer.setZoomParams(m_interaction_pane.getZoomParams());
      
      m_dl_window_buffer_list.add(new_window_buffer);
      m_customizer.addNewWindowMenuItem(buffer_name);
      
      // hand off current buffer state to new buffer
      storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);
      swapInWindowBuffer(new_window_buffer);

      return;
    } else if (display_items.size() == 0) {
      
      DList new_primary_object_list = new DList();
      WindowBuffer new_window_buffer = 
	new WindowBuffer(buffer_name,new_primary_object_list);
      
      m_dl_window_buffer_list.add(new_window_buffer);
      m_customizer.addNewWindowMenuItem(buffer_name);
      
      // hand off current buffer state to new buffer
      storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);
      swapInWindowBuffer(new_window_buffer);
      
      return;
    // a single Bitmap...
    } else if (display_items.size() == 1 && display_items.at(0) instanceof Bitmap) {
      Bitmap bitmap = (Bitmap) display_items.at(0);
      // Depth 0 is converted from a binary image to an AlphaColorImage2. If the jigl image is not
      // a BinaryImage, the bitmap is kept as it is.
      if (bitmap.getImageDepth() == 0) {
	// recondition a binary image as an AlphaColorImage2
	if ( !(bitmap.getJiglImage() instanceof BinaryImage)) {
	  DebugOutput.println("ss02_Controller expected a jigl.image.BinaryImage but instead found " +
			      bitmap.getJiglImage().toString());
	} else {
	  DebugOutput.print("replacing binary bitmap " + bitmap.toString());
	  BinaryImage jigl_binary_image = (BinaryImage)(bitmap.getJiglImage());
	  AlphaColorImage2 aci2 =
	    AlphaColorImage2.createAlphaColorImage2FromBinaryBytes(jigl_binary_image.getData1d(false), bitmap.getWidth(), bitmap.getHeight(), false);
	  bitmap = new Bitmap(aci2,0.0F,0.0F);
	  DebugOutput.println(" with new aci2 bitmap " + bitmap.toString());
	}

      }

      if ( !m_b_automaticProcessingOnImageLoad) {
	DebugOutput.println("bitmap.setBackgroundThresholdType(NO_PROCESSING) for " + bitmap.toString());
	bitmap.setBackgroundThresholdType(2);
	bitmap.conditionPhotographicWhite();
      } else if (m_b_automaticProcessingOnImageLoad) {
	bitmap.setBackgroundThresholdType(APPLY_PROCESSING);
	DebugOutput.println("STANDARD processing for " + bitmap.toString());
	m_current_window_buffer.setDirty(true);
      } else {
	bitmap.setBackgroundThresholdType(APPLY_PROCESSING);
	DebugOutput.println("unknown processing for " + bitmap.toString() + " setting to STANDARD processing");
      }

      m_str_last_loaded_window_buffer_name = buffer_name;
        
      Image jigl_image = bitmap.getJiglImage();
      if (jigl_image instanceof AlphaColorImage2) {
        // keep an unprocessed copy so that processing can be reapplied later
        m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image.copy();
      } else {
        m_aci2_last_unprocessed_image = null;
      }

      // The priority is restored in finally, even if processing throws.
      int i_currentPriority = Util.maxOutThisThreadPriority();

      try {
	Bitmap.setShowBitmapProcessingProgress(true);
	bitmap.makeBackgroundTransparent();
	Bitmap.setShowBitmapProcessingProgress(false);
      } finally {
	Util.setThisThreadPriority(i_currentPriority);
      }

      // wrap the bitmap in a new BitmapObject
      bo = new BitmapObject(bitmap);
      // The object is not selectable by itself. Its selectables are the null object and itself.
      bo.setSelfSelectable(false);
      bo.addSelectable(RufObject.m_null_ruf_object); 
      bo.addSelectable(bo);
      m_bo_associated_with_last_unprocessed_image = bo;

      DList new_primary_object_list = new DList(); 
      new_primary_object_list.add(bo);
      WindowBuffer new_window_buffer = 
	new WindowBuffer(buffer_name,new_primary_object_list);
      // The new buffer's zoom frames its single object. The log below reads the first three zoom
      // values.
      new_window_buffer.setZoomParams(m_interaction_pane.returnZoomParamsToFrameObjects(new_primary_object_list));
      
      float[] zp = new_window_buffer.m_zoom_params;
      DebugOutput.println("acceptDisplayItems setZoomParams: (" + zp[0] + ", " + zp[1] + ", " + zp[2] + ")");

      m_dl_window_buffer_list.add(new_window_buffer);
      m_customizer.addNewWindowMenuItem(buffer_name);
      
      // hand off current buffer state to new buffer
      storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);
      swapInWindowBuffer(new_window_buffer);

      // This runs after the swap because swapInWindowBuffer clears the selection. The selection is
      // set to the new object only for this step, then cleared. Structuring takes precedence over
      // masking.
      if ( m_b_structureOnLoad) {
	m_dl_selected_objects_list = (DList)new_primary_object_list.clone();
	structureSelectedObjects();
	clearSelectedObjectsList();
      }
      else {
	if ( m_b_maskOnLoad) {
	  m_dl_selected_objects_list = (DList)new_primary_object_list.clone();
	  breakSelectedBitmapObjectsIntoConnectedComponents();
	  clearSelectedObjectsList();
	}
      }
      return;
    }
    else {
      DebugOutput.println(" Puzzling situation: display_items is not a set of RufObjects and not a single Bitmap");
      return;

    }
  }

public AlphaColorImage2 m_aci2_last_unprocessed_image = null;
public String m_str_last_loaded_window_buffer_name = null; 

  public BitmapObject m_bo_associated_with_last_unprocessed_image; 
  public BitmapObject m_bo_to_process;

  /**
   * NO_PROCESSING and APPLY_PROCESSING are processing types passed in. The _OK values are return
   * codes of checkStatusForEditMenuProcessingEnablement. The two groups share values, so compare
   * each only within its own group.
   */
  public static final int NO_PROCESSING = 0;
  public static final int APPLY_PROCESSING = 1;
  public static final int REAPPLY_PROCESSING_OK = 1;
  public static final int APPLY_PROCESSING_OK = 2; 

public static BitmapObject m_bo_to_unwarp;

 public BoundingBox m_clip_bbox;


public void applyFGBGImageProcessing(
			int processing_type,
			boolean b_create_apply_image_processing_op) {

  boolean b_ok_to_process = false;

  if (m_bo_to_process == null) {
    DebugOutput.println("applyFGBGImageProcessing m_bo_to_process is null");
    return;
  }

  // match to a bo that has state and supports further processing

  if (m_bo_to_process == m_bo_associated_with_last_unprocessed_image) {
    b_ok_to_process = true; // aci2 taken from memory of last processing
  } else {
    if (m_bo_to_process.getBitmap().getImageProcessingType() != 2) {
      DebugOutput.println(
       "Unable to apply image processing because bo " +
	m_bo_to_process.toString() +
	" is not the last bo whose image was processed " +
	m_bo_associated_with_last_unprocessed_image.toString());
      return;
    }
    // update last unprocessed
    m_bo_associated_with_last_unprocessed_image = m_bo_to_process;
    Image jigl_image = m_bo_to_process.getBitmap().getJiglImage();
    if (jigl_image instanceof AlphaColorImage2) {
      m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image;
      b_ok_to_process = true; 
    } else {
      m_aci2_last_unprocessed_image = null;
      return;
    }
  }

  Bitmap prior_bitmap = m_bo_to_process.getBitmap();

  // Processing runs on a new AlphaColorImage2 built from the stored unprocessed image, not on the
  // stored image itself, so that processing can be applied again from the same base.
  AlphaColorImage2 aci2_copy =
    new AlphaColorImage2(m_aci2_last_unprocessed_image);
  Bitmap processed_bitmap =
   applySpecifiedImageProcessing(processing_type,
				 aci2_copy,
				 prior_bitmap.getX(),
				 prior_bitmap.getY());

  m_current_window_buffer.setDirty(true);

  // replace bitmap
  m_bo_to_process.setBitmap(processed_bitmap);
  // Pass false to replace the bitmap without adding an undo entry.
  if ( b_create_apply_image_processing_op) {
    ApplyImageProcessingOperation apply_image_processing_op = 
	       new ApplyImageProcessingOperation(processing_type,this);
    m_UndoEditAdmin_myEditManager.addEditableOperation(apply_image_processing_op);
  }

  // This is cleared after each use, so a later call needs
  // checkStatusForEditMenuProcessingEnablement to pick the object again.
  m_bo_to_process = null;

}


  public Bitmap applySpecifiedImageProcessing(
					int processing_type,
					AlphaColorImage2 aci2,
					float x, float y) {

    // used by applyFGBGImageProcessing

      Bitmap new_bitmap;
      
      // The activity indicator is hidden in finally, even if processing fails.
      try {
        Viewer.showActivityIndicator();
        Viewer.showActivity("Image Processing");

      new_bitmap =
	new Bitmap(aci2,x,y);
      if (processing_type == NO_PROCESSING) {
        new_bitmap.setBackgroundThresholdType(2);
        new_bitmap.conditionPhotographicWhite();

      }  else if (processing_type == APPLY_PROCESSING) {
	new_bitmap.setBackgroundThresholdType(1);
      } else {
        new_bitmap.setBackgroundThresholdType(1);
      }

	int i_currentPriority =
	  Util.maxOutThisThreadPriority();

	try {
	  Bitmap.setShowBitmapProcessingProgress(true);
	  new_bitmap.makeBackgroundTransparent(); 
	  Bitmap.setShowBitmapProcessingProgress(false);
	} finally {
	  Util.setThisThreadPriority(i_currentPriority);
	}

      } finally {
	Viewer.hideActivityIndicator();
      }

    return new_bitmap;
  }

/**
 * Returns 0 when nothing can be processed, and sets m_bo_to_process otherwise. A single selected
 * object is used first. With no selection, the buffer's only object is used. More than one
 * selected object always gives 0.
 */
public int checkStatusForEditMenuProcessingEnablement() {
  m_bo_to_process = null;
  BitmapObject bo_of_interest; // bo which contains the item of interest as a bitmap
  RufConcreteObject rco;
  if (m_dl_selected_objects_list.size() == 1) {
    rco = (RufConcreteObject)(m_dl_selected_objects_list.at(0));
    if ( !(rco instanceof BitmapObject)) {
      return 0;
    } else {
      bo_of_interest = (BitmapObject)rco;
    }
  } else if (m_dl_selected_objects_list.size() > 1) {
    return 0;
  } else {
    if (m_dl_primary_object_list.size() != 1) {
      return 0;
    }
    rco = (RufConcreteObject)(m_dl_primary_object_list.at(0));
    if ( !(rco instanceof BitmapObject)) {
      return 0;
    } else {
      bo_of_interest = (BitmapObject)rco;
    }    
  }
  
  // have a single bo_of_interest
  if (bo_of_interest.getBitmap().getImageProcessingType() == 2) {
    m_bo_to_process = bo_of_interest;
    return APPLY_PROCESSING_OK;
  } else {
    if (bo_of_interest == m_bo_associated_with_last_unprocessed_image) {
      m_bo_to_process = bo_of_interest;
      return REAPPLY_PROCESSING_OK;
    }
  }
  return 0;
}

/**
 * A buffer with exactly one object takes precedence over the selection. m_bo_to_unwarp is static,
 * so it is shared by all controllers.
 */
public void initiateKeystoneUnwarp() {

  // use the only object if it is a bitmap object,
  // otherwise the only selected object if it is one

  m_bo_to_unwarp = null; 

  if (m_dl_primary_object_list.size() == 1) {

    RufConcreteObject rco = (RufConcreteObject) m_dl_primary_object_list.at(0);

    if ( rco instanceof BitmapObject) {
      m_bo_to_unwarp = (BitmapObject)(rco);
    }

  } else if (m_dl_selected_objects_list.size() == 1) {

    RufConcreteObject rco = (RufConcreteObject) m_dl_selected_objects_list.at(0);

    if ( rco instanceof BitmapObject) {
      m_bo_to_unwarp = (BitmapObject)(rco);
    }

  }

  if (m_bo_to_unwarp == null) {
    JOptionPane.showMessageDialog(m_interaction_pane, "Not a single object specified to keystone unwarp");
    return;
  }

  initiateEditKeystonePolygon();
}

}
