package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.PMTable;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.SharpenBlurOperation;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import javax.swing.JOptionPane;
import jigl.image.Image;

public class ss02_Controller extends Controller implements ITextEntryRecipient {

	InteractionPane m_interaction_pane;
	DisplayPanel m_display_panel;
	public ss02_Customizer m_customizer;
	public boolean m_b_automaticProcessingOnImageLoad=true;

	public float m_sharpen_blur_amount=3.0f;
	public int m_i_last_x;

	public DList m_dl_primary_object_list = null;

	public DList m_dl_selected_objects_list = new DList ();

	public DList m_dl_ceri_list = new DList ();
	public ss02_UndoEditAdmin m_UndoEditAdmin_myEditManager;
	public int m_i_last_y;
	public int m_i_last_press_x;
	public int m_i_last_press_y;
	public int m_i_last_click_x;
	public int m_i_last_click_y;
	private boolean m_b_shift_down;
	private boolean m_b_alt_down;
	private boolean m_b_ctrl_down;

	public void setSharpenBlurAmount (int val) {
		m_sharpen_blur_amount = val;
	}
	public void setSharpenBlurAmount (float val) {
		m_sharpen_blur_amount = val;
	}

	public void sharpenBlurImage () {
		// negative amounts are mapped into (0, 1) to blur instead of sharpen
		float sb_amount;
		if (m_sharpen_blur_amount < 0.0f) {
		  // Worked values: -1 gives 0.5 and -3 gives 0.25. A zero amount is passed through
		  // unchanged.
		  sb_amount = 1.0f/(1.0f-m_sharpen_blur_amount);
		}
		else
		  sb_amount = m_sharpen_blur_amount;

		BitmapObject selected_bo;

		if (m_dl_selected_objects_list.size() == 1) {
			RufConcreteObject rco = (RufConcreteObject) m_dl_selected_objects_list.at (0);
			
			if (!(rco instanceof BitmapObject)) {
				DebugOutput.println ("Can only apply sharpening and blurring to raster objects.");
				JOptionPane.showMessageDialog (m_interaction_pane, "Can only apply image processing to raster objects");
				return;
			}
			selected_bo = (BitmapObject) rco;
		}
		else if (m_dl_selected_objects_list.size () > 1) {
			DebugOutput.println ("Problem: Sharpen/Blur called but more than one selected object");
			JOptionPane.showMessageDialog (m_interaction_pane, "Cannot Sharpen/Blur: multiple selected objects");
			return;
		}
		else {
			// With nothing selected, the operation needs exactly one primary object. An empty list
			// also takes this branch.
			if (m_dl_primary_object_list.size() != 1) {
				DebugOutput.println ("Problem: Sharpen/Blur called but more than one m_dl_primary_object");
				s.printRawList (m_dl_primary_object_list);
				JOptionPane.showMessageDialog (m_interaction_pane, "Cannot Sharpen/Blur: multiple objects, none selected");
				return;
			}
			RufConcreteObject rco = (RufConcreteObject) m_dl_primary_object_list.at(0);
			if (!(rco instanceof BitmapObject)) {
				DebugOutput.println ("Can only apply sharpening and blurring to raster objects.");
				JOptionPane.showMessageDialog (m_interaction_pane, "Can only apply image processing to raster objects");
				return;
			}
			selected_bo  = (BitmapObject) rco ;
		}

		// selected_bo.getBitmap is the same as the one in the SharpenBlurOperation
		Bitmap unproc_bitmap = selected_bo.getBitmap ();
		SharpenBlurOperation sharpen_blur_op = new SharpenBlurOperation (unproc_bitmap, sb_amount, this);
		// The operation is registered with the undo manager before the bitmap is changed in place,
		// while it still holds the unprocessed state.
		m_UndoEditAdmin_myEditManager.addEditableOperation (sharpen_blur_op);

		try {
			Viewer.showActivityIndicator ();
			Viewer.showActivity ("Sharpening/Blurring Image");
			int i_currentPriority = Util.maxOutThisThreadPriority ();
			// The inner finally restores thread priority and the outer one hides the indicator,
			// even if the filter throws.
			try {
				unproc_bitmap.applySharpenBlurImage (sb_amount);
			}
			finally {
				Util.setThisThreadPriority (i_currentPriority);
			}
		}
		finally {
			Viewer.hideActivityIndicator ();
		}
		m_interaction_pane.repaintTheDisplayPanelYouTurkey ();
	}

	public final void setLastX (int i_x) {
		m_i_last_x = i_x;
	}
	public final int getLastX () {
		return m_i_last_x;
	}
	public float getLastImageX () {
		// Converts a screen coordinate to image space. For example, 300 at zoom 2 gives 150.
		return ((float)m_i_last_x)/m_display_panel.getZoom ();
	}

	public void setLastPressX (int i_x) {
		m_i_last_press_x = i_x;
	}
	public int getLastPressX () {
		return m_i_last_press_x;
	}
	public float getLastPressImageX () {
		return ((float)m_i_last_press_x)/m_display_panel.getZoom ();
	}

	public void setLastPressY (int i_y) {
		m_i_last_press_y = i_y;
	}
	public int getLastPressY () {
		return m_i_last_press_y;
	}
	public float getLastPressImageY () {
		return ((float)m_i_last_press_y)/m_display_panel.getZoom ();
	}

	public void setLastClickX (int i_x) {
		m_i_last_click_x = i_x;
	}
	public int getLastClickX () {
		return m_i_last_click_x;
	}

	public void setLastClickY (int i_y) {
		m_i_last_click_y = i_y;
	}
	public int getLastClickY () {
		return m_i_last_click_y;
	}

	public final void setLastY (int i_y) {
		m_i_last_y = i_y;
	}
	public final int getLastY () {
		return m_i_last_y;
	}
	public float getLastImageY () {
		return ((float)m_i_last_y)/m_display_panel.getZoom ();
	}

	public void setShiftKeyDown (boolean b_down) {
		m_b_shift_down = b_down;
	}
	public boolean getShiftKeyDown () {
		return m_b_shift_down;
	}
	public void setAltKeyDown (boolean b_down) {
		m_b_alt_down = b_down;
	}
	public boolean getAltKeyDown () {
		return m_b_alt_down;
	}
	public void setCtrlKeyDown (boolean b_down) {
		m_b_ctrl_down = b_down;
	}
	public boolean getCtrlKeyDown () {
		return m_b_ctrl_down;
	}

	public RufObject getObjectUnderLoc (float image_x, float image_y) {
	  // Primary objects take precedence, and the second list is searched only when nothing primary
	  // is hit.
	  RufObject real_object = getObjectUnderLocAux (image_x, image_y, m_dl_primary_object_list);
	  if (real_object != null)
		return real_object;
	  return getObjectUnderLocAux (image_x, image_y, m_dl_ceri_list);
	}
	
	public boolean mouseOverForegroundP (float image_x, float image_y) {
	  if (getObjectUnderLocAux (image_x, image_y, m_dl_primary_object_list) != null)
		return true;
	  if ((m_dl_ceri_list.size() > 0) &&
		  (getObjectUnderLocAux (image_x, image_y, m_dl_ceri_list) != null))
		return true;
	  return false;
	}



	// Expects image_x and image_y to be in the image coord space.
	// Bitmaps are hit-tested topmost first by their highlight alpha; otherwise the
	// nearest curvilinear object within the selection distance is returned.
	public RufObject getObjectUnderLocAux (float image_x, float image_y, DList object_list) {
		float ul_x=0, ul_y=0, lr_x=0, lr_y=0;
		float best_dist = (float)10000000.0;
		RufObject best_object = null;

		float f_selectionDistance = m_display_panel.getSelectionDistance ();

		if (object_list == null) return null;
		// The list is cloned before it is reversed, so the caller's order is left unchanged.
		DList object_list_reverse = (DList) object_list.clone ();
		// Reversing makes the last-added, topmost object get tested first.
		object_list_reverse.reverse ();
		Enumeration iterator = object_list_reverse.elements ();
		while (iterator.hasMoreElements ()) {
			IBoundingBox object = (IBoundingBox) iterator.nextElement ();
			if (object instanceof BitmapObject) {
			   BitmapObject bo = (BitmapObject) object;
			   // Bitmaps that are not self-selectable are skipped, so a click can fall through to
			   // objects beneath them.
			   if (! bo.m_self_selectable_p) continue;
			   Bitmap bitmap = bo.getBitmap ();
			   ul_x = bitmap.getHighlightBoundingBoxUpperLeftX ();
			   ul_y = bitmap.getHighlightBoundingBoxUpperLeftY ();
			   lr_x = bitmap.getHighlightBoundingBoxLowerRightX () - 1;
			   lr_y = bitmap.getHighlightBoundingBoxLowerRightY () - 1;
			   if (Geometry.rectContainsPoint (ul_x,ul_y,lr_x,lr_y,image_x,image_y)) {
				  Image jigl_image = bitmap.getJiglHighlightImage ();
				  // A bitmap counts as hit only where its highlight pixel has nonzero alpha. A hit
				  // returns at once, even if a nearer curvilinear object was already found.
				  if (((AlphaColorImage2)jigl_image).getAlpha ((int)(image_x - ul_x), (int)(image_y - ul_y)) != 0) {
					 return bo;
				  }
			   }
			}
			else if (object instanceof ICurvilinearObject) {
			   float dist =((PPDRoot)object).distanceTo (image_x,image_y);
			   // The selection distance is in screen pixels, so it is divided by zoom. For
			   // example, 6 pixels at zoom 2 gives 3 image units.
			   if ((dist < (f_selectionDistance)/m_display_panel.getZoom ()) && (dist < best_dist)) {
				  best_dist = dist;
				  best_object = (RufObject) object;
			   }
			}
		}
		return best_object;
	}


	// Returns the first handle of any rectangle in rsdr_list whose box contains the point
	public IBoundingBox getRSDRHandleUnderLoc (float image_x, float image_y, DList rsdr_list) {
	   float ul_x=0, ul_y=0, lr_x=0, lr_y=0;
	   // The handle's half-size is 4.5 screen pixels, converted to image units by dividing by
	   // zoom. At zoom 3 that is 1.5.
	   float box_hsize = (float) 4.5;
	   box_hsize = box_hsize / m_display_panel.getZoom ();
	   if (rsdr_list == null) return null;
	   Enumeration iterator = rsdr_list.elements ();
	   while (iterator.hasMoreElements ()) {
		   RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator.nextElement ();
		   Enumeration iterator2 = rsdr.getHandleList ().elements ();
		   while (iterator2.hasMoreElements ()) {
			  RotateScaleDragRectangle.RSDragRectangleElement rsdre = 
						(RotateScaleDragRectangle.RSDragRectangleElement)iterator2.nextElement ();
			  ul_x = rsdre.getXf ()-box_hsize; ul_y = rsdre.getYf ()-box_hsize; lr_x = rsdre.getXf ()+box_hsize; lr_y = rsdre.getYf ()+box_hsize;
			  if (Geometry.rectContainsPoint ((float)ul_x,(float)ul_y,(float)lr_x,(float)lr_y,(float)image_x,(float)image_y)){
				 // The first handle in list order wins, not the nearest one.
				 return rsdre;
			  }
		   }
		}
		return null;
	}

	public String m_str_default_initial_buffer_name = "Document1";
	public String m_str_unnamed_buffer_base_name = "Document";
	/**
	 * The counter starts at 2 because the initial buffer is already named Document1.
	 */
	public int m_i_current_unnamed_base_buffer_number = 2;
	
	public DList m_dl_window_buffer_list;
	public WindowBuffer m_current_window_buffer;

	// use this when autonaming buffers
	public String gensymNewUnnamedBufferName () {
		Integer buffer_number_integer = new Integer (m_i_current_unnamed_base_buffer_number);
		// Each call consumes a number, so generated names are Document2, Document3 and so on.
		// Numbers are never reused.
		m_i_current_unnamed_base_buffer_number++;
		return new String (m_str_unnamed_buffer_base_name + buffer_number_integer.toString ()); 
	}

	public ActionEvent m_stupid;
	
	public void initialize () {
		// The primary list must exist before the WindowBuffer is built, because the buffer holds
		// this same list rather than a copy.
		m_dl_primary_object_list = new DList();
		m_UndoEditAdmin_myEditManager = new ss02_UndoEditAdmin (m_customizer.m_menuItem_EditUndo,
						m_customizer.m_menuItem_EditRedo);
		m_current_window_buffer = new WindowBuffer (m_str_default_initial_buffer_name, m_dl_primary_object_list,
						  m_UndoEditAdmin_myEditManager, m_interaction_pane.getPMTable ());
		// Zoom params 0, 0, 1 match the WindowBuffer field default.
		m_current_window_buffer.m_zoom_params [0] = (float) 0;
		m_current_window_buffer.m_zoom_params [1] = (float) 0;
		m_current_window_buffer.m_zoom_params [2] = (float) 1;
		m_dl_window_buffer_list = new DList ();
		m_dl_window_buffer_list.add (m_current_window_buffer);
		restoreOptionsMenuSettings ();
		if (m_b_automaticProcessingOnImageLoad){
			getCustomizer().m_options_sensitivity_submenu.setEnabled(true);
			getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(true);
		} else {
			getCustomizer().m_options_sensitivity_submenu.setEnabled(false);
			getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(false);}
	}
	
	public class WindowBuffer {
	   public String m_str_buffer_name;
	   public DList m_dl_object_list;
	   public float [] m_zoom_params = {0, 0, 1};
	   public ss02_UndoEditAdmin m_undo_manager;
	   public boolean m_b_dirty = false;
	   public boolean m_b_float_image_size = true;
	   public boolean m_b_yoke_height_width = true;
	   public int m_i_dp_image_width;
	   public int m_i_dp_image_height;
	   public float m_f_dots_per_inch;
	   public PMTable m_pm_table;
	  
	   /**
	    * This constructor shares the caller's undo manager and PM table and leaves dots per inch
	    * at 0.
	    */
	   public WindowBuffer (String buffer_name, DList object_list, ss02_UndoEditAdmin undo_manager, PMTable pm_table) {
		  DebugOutput.println ("WindowBuffer constructor 1");
		  m_str_buffer_name = buffer_name;
		  m_dl_object_list = object_list;
		  m_undo_manager = undo_manager;
		  m_b_float_image_size = true;
		  m_b_yoke_height_width = true;
		  // The image size is taken from the lower-right corner of the objects' union box, so it
		  // always extends from the origin. An empty list gets 1024 by 768.
		  if (object_list.size () > 0) {
			 BoundingBox bbox = Geometry.unionOfBoundingBoxes (object_list);
			 m_i_dp_image_width = (int) bbox.getBoundingBoxLowerRightX ();
			 m_i_dp_image_height = (int) bbox.getBoundingBoxLowerRightY ();
		  }
		  else {
			 m_i_dp_image_width = 1024;
			 m_i_dp_image_height = 768;
		  }

		  m_pm_table = pm_table;
	   }

	   /**
	    * This constructor gives the buffer its own undo manager and PM table and reads dots per
	    * inch from the screen.
	    */
	   public WindowBuffer (String buffer_name, DList object_list) {
		  DebugOutput.println ("WindowBuffer constructor 2");
		  m_str_buffer_name = buffer_name;
		  m_dl_object_list = object_list;
		  m_undo_manager = new ss02_UndoEditAdmin (m_customizer.m_menuItem_EditUndo,m_customizer.m_menuItem_EditRedo);
		  m_b_float_image_size = true;
		  m_b_yoke_height_width = true;
		  m_f_dots_per_inch = Toolkit.getDefaultToolkit().getScreenResolution();
		  if (object_list.size () > 0) {
			 BoundingBox bbox = Geometry.unionOfBoundingBoxes (object_list);
			 m_i_dp_image_width = (int) bbox.getBoundingBoxLowerRightX ();
			 m_i_dp_image_height = (int) bbox.getBoundingBoxLowerRightY ();
			}
		  else {
			 m_i_dp_image_width = 1024;
			 m_i_dp_image_height = 768;
		  }
		 m_pm_table = new PMTable ();
	   }

	   public String getBufferName () {
	 	  return m_str_buffer_name;
	   }
	   public void setBufferName (String str_name) {
		  m_str_buffer_name = str_name;
	   }
	   public boolean isDirty () {
		  return m_b_dirty;
	   }
	   public final void setDirty (boolean b_dirty) {
		  m_b_dirty = b_dirty;
	   }
	   public boolean getFloatImageSize () {
		  return m_b_float_image_size;
	   }
	   public void setFloatImageSize (boolean val) {
		  m_b_float_image_size = val;
	   }
	   public boolean getYokeHeightWidth () {
		  return m_b_yoke_height_width;
	   }
	   public void setYokeHeightWidth (boolean val) {
		  m_b_yoke_height_width = val;
	   }
	   public int getDPImageWidth () {
		  return m_i_dp_image_width;
	   }
	   public void setDPImageWidth (int val) {
		  m_i_dp_image_width = val;
	   }
	   public int getDPImageHeight () {
		  return m_i_dp_image_height;
	   }
	   public void setDPImageHeight (int val) {
		  m_i_dp_image_height = val;
	   }
	   public float getDotsPerInch () {
		  return m_f_dots_per_inch;
	   }
	   public void setDotsPerInch (float val) {
		  m_f_dots_per_inch = val;
	   }
	   public PMTable getPMTable () {
		  return m_pm_table;
	   }
	   public void setPMTable (PMTable val) {
		  m_pm_table = val;
	   }
	   /**
	    * Copies the values into the buffer's own array, so later changes to the argument do not
	    * affect the buffer. The argument needs at least three elements.
	    */
	   public void setZoomParams (float [] zoom_params) {
		  m_zoom_params [0] = zoom_params [0];
		  m_zoom_params [1] = zoom_params [1];
		  m_zoom_params [2] = zoom_params [2];
	   }
	
	   public int querySave (boolean b_revert) {
	   // return:  0 - yes, 1 - no, 2 - cancel
		  int i_confirm = 2;
		  if (isDirty ()) {
			 String query_string;
			 if (b_revert) query_string = new String ("Buffer " + m_str_buffer_name
							 + " has been changed.  \n Save it as something else before reverting the buffer?");
			 else query_string = new String ("Buffer " + m_str_buffer_name + " has been changed.  Save it?");
			 i_confirm = JOptionPane.showOptionDialog
							 (m_interaction_pane, query_string, "Safety Check",
								 JOptionPane.YES_NO_CANCEL_OPTION,
								 JOptionPane.QUESTION_MESSAGE, null, null, null);
		  }
		  if (i_confirm == 0) {
			 // temporarily show this buffer's objects so the save writes them
			 DList interaction_pane_current_display_objects = m_interaction_pane.getDisplayObjects ();
			 m_interaction_pane.setDisplayObjects (m_dl_object_list);
			 if (b_revert) {
				// When reverting, the save goes through Save As with no name, so the original file
				// is not overwritten.
				m_interaction_pane.FileSaveAs (null);
			 }
			 else {
				m_interaction_pane.FileSave (m_str_buffer_name, true);
			 }
			 m_interaction_pane.setDisplayObjects (interaction_pane_current_display_objects);
			 // The dirty flag is cleared only on the yes answer, after the save call returns.
			 setDirty (false);
		  }
		  return i_confirm;
	   }
	}

	public WindowBuffer getCurrentWindowBuffer() {
		return m_current_window_buffer;
	}
	
	public void swapInWindowBuffer (String target_buffer_name) {
		WindowBuffer selected_window_buffer = null;
		Enumeration iterator = m_dl_window_buffer_list.elements ();
		while (iterator.hasMoreElements ()) {
		  WindowBuffer wb = (WindowBuffer) iterator.nextElement ();
		  // The reference comparison lets a null target match a buffer whose name is null.
		  // Otherwise names are compared with equals.
		  if (wb.m_str_buffer_name == target_buffer_name
				  || (target_buffer_name != null && target_buffer_name.equals (wb.m_str_buffer_name))) {
			 selected_window_buffer = wb;
			 break;
		  }
		}
		// If no buffer matches, the current buffer is neither stored nor replaced.
		if (selected_window_buffer == null) {
		  DebugOutput.println ("Problem, cannot find a window buffer named " + target_buffer_name
						  + " in the list of window buffers");
		  return;
		}
		
		// The outgoing buffer's state must be captured before the new buffer replaces the current
		// values.
		storeCurrentValuesInOutgoingWindowBuffer (m_current_window_buffer);
		swapInWindowBuffer (selected_window_buffer);
	}

	public void storeCurrentValuesInOutgoingWindowBuffer (WindowBuffer outgoing_window_buffer) {
	  // release cached highlight and AWT images of the outgoing bitmaps
	  Enumeration iterator = m_dl_primary_object_list.elements ();
	  while (iterator.hasMoreElements ()) {
		RufConcreteObject rco = (RufConcreteObject) iterator.nextElement ();
		if (rco instanceof BitmapObject) {
		  BitmapObject bo = (BitmapObject) rco;
		  Bitmap bitmap = bo.getBitmap ();
		  bitmap.flushHighlightImageCacheAndAWTImages ();
		}
	  }

	  // The buffer keeps the live primary list reference, so later edits to that list show up in
	  // the stored buffer too.
	  outgoing_window_buffer.m_dl_object_list = m_dl_primary_object_list;
	  outgoing_window_buffer.m_b_float_image_size = m_display_panel.getFloatImageSize ();
	  outgoing_window_buffer.m_b_yoke_height_width = m_interaction_pane.getPageSetupParams().getYokeHeightWidth ();
	  outgoing_window_buffer.m_f_dots_per_inch = m_interaction_pane.getPageSetupParams().getDotsPerInch ();
	  outgoing_window_buffer.m_i_dp_image_width = m_display_panel.getImageWidth ();
	  outgoing_window_buffer.m_i_dp_image_height = m_display_panel.getImageHeight ();
	}

}
