package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.xscribe.XScribeRecognizer;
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
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import javax.swing.JOptionPane;

/** The main Controller class.
*/
public class ss05_Controller extends Controller implements ITextEntryRecipient {

    ////// data members //////////////////////////////////////////////////////////////////
    
    ////// #1 General data members //////////////////////////////////////////////////////////////////

    public InteractionPane m_interaction_pane;
    public DisplayPanel m_display_panel;

    public ss05_Customizer m_customizer;

    public boolean m_b_applet_mode;

    public XScribeRecognizer m_xs_recognizer;

    ////// #1 end of General data members //////////////////////////////////////////////////////////////////

    ////// #2: Global State Variables //////////////////////////////////////////////////////////////////

    public int  m_ss_or_ink_mode;

    /* Flag for turning on/off automatically doing foreground/background processing on image loads.
     */

    public boolean m_b_automaticFGBGProcessingOnImageLoad = false;
	
    ////// #2 end of  Global State Variables //////////////////////////////////////////////////////////////////

    ////// #3: The state-specific variables /////////
	
    public AlphaColorImage2 m_aci2_last_unprocessed_image = null;
    /* m_bo_associated_with_last_unprocessed_image is the BitmapObject tied to m_aci2_last_unprocessed_image;
       deleteWindowBuffer nulls both out when the buffer holding that object is deleted.
     */
    public BitmapObject m_bo_associated_with_last_unprocessed_image;
    public BitmapObject m_bo_to_process;
	
    ////// #3 end of  state-specific variables /////////
	
    /* The primary object list used as the state object persistence:
     */
	
    public DList m_dl_primary_object_list = null;	

    public ss05_UndoEditAdmin m_UndoEditAdmin_myEditManager;

    public IBoundingBox getRSDRHandleUnderLoc (float image_x, float image_y, DList rsdr_list) {
	float ul_x, ul_y, lr_x, lr_y;
	ul_x = ul_y = lr_x = lr_y = 0.0f;  
	// The hit box half-size is divided by zoom so handles stay the same size on screen: 4.5 at
	// zoom 1 is a 9-pixel box, and at zoom 2 the half-size is 2.25 image units.
	float box_hsize = 4.5f / m_display_panel.getZoom();

	if (rsdr_list == null) {return null;}
	RotateScaleDragRectangle.RSDragRectangleElement rsdre;
	for (Enumeration iterator1 = rsdr_list.elements(); iterator1.hasMoreElements(); ) {
	    RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle)iterator1.nextElement(); 
	    // walk over the RSDR handle list.
	    for (Enumeration iterator2= rsdr.getHandleList().elements();iterator2.hasMoreElements();) {
		rsdre = (RotateScaleDragRectangle.RSDragRectangleElement) iterator2.nextElement();
		ul_x = rsdre.getXf() - box_hsize;
		ul_y = rsdre.getYf() - box_hsize;
		lr_x = rsdre.getXf() + box_hsize;
		lr_y = rsdre.getYf() + box_hsize;
		// Returns the first handle that contains the point, in list order, so earlier rectangles
		// win where handles overlap.
		if (Geometry.rectContainsPoint(ul_x,ul_y,lr_x,lr_y,image_x,image_y)) {
		    return rsdre;
		}
	    }
	}
	return null;
    }

    ////////////////////////////////    start of window-unique data members.
    public class WindowBuffer {
	public String m_str_buffer_name;
	public DList m_dl_object_list;
	public float[] m_zoom_params = {0.0f, 0.0f, 1.0f};
	public ss05_UndoEditAdmin m_undo_manager;
	public boolean m_b_dirty = false;

	public boolean m_b_float_image_size = true;

	public boolean m_b_yoke_height_width = true;
	public int m_i_dp_image_width;
	public int m_i_dp_image_height;
	public float m_f_dots_per_inch;
	public PMTable m_pm_table;

	public WindowBuffer (String buffer_name, 
		      DList object_list, 
		      ss05_UndoEditAdmin undo_manager,
		      PMTable pm_table) {

	    m_str_buffer_name = buffer_name;
	    m_dl_object_list = object_list;
	    m_undo_manager = undo_manager;
	    m_b_float_image_size = true;
	    m_b_yoke_height_width = true;

	    // The size is the lower-right corner of the union of all boxes, measured from the origin,
	    // not the span of the objects: objects covering (100,50) to (400.7,300.2) give 400 by 300
	    // after truncation.
	    if (object_list.size() > 0) {
		BoundingBox bbox = Geometry.unionOfBoundingBoxes (object_list);
		m_i_dp_image_width = (int)(bbox.getBoundingBoxLowerRightX());
		m_i_dp_image_height = (int)(bbox.getBoundingBoxLowerRightY());
	    } else {
		m_i_dp_image_width = InteractionPane.smf_i_IMAGE_WIDTH;
		m_i_dp_image_height = InteractionPane.smf_i_IMAGE_HEIGHT;
	    }

	    m_pm_table = pm_table;
	}

	/**
	 * Reads the outer m_customizer, so the customizer must be set before this constructor runs.
	 * This form creates its own undo manager and PMTable and takes dots per inch from the screen.
	 */
	public WindowBuffer (String buffer_name, DList object_list) {
	    m_str_buffer_name = buffer_name;
	    m_dl_object_list = object_list;
	    m_undo_manager = new ss05_UndoEditAdmin(m_customizer.m_menuItem_EditUndo,
						    m_customizer.m_menuItem_EditRedo,
						    m_customizer.m_button_undo);
			
	    m_b_float_image_size = true;
	    m_b_yoke_height_width = true;

	    m_f_dots_per_inch = Toolkit.getDefaultToolkit().getScreenResolution();

	    if (object_list.size() > 0) {
		BoundingBox bbox = Geometry.unionOfBoundingBoxes (object_list);
		m_i_dp_image_width = (int)(bbox.getBoundingBoxLowerRightX());
		m_i_dp_image_height = (int)(bbox.getBoundingBoxLowerRightY());
	    } else {
		m_i_dp_image_width = InteractionPane.smf_i_IMAGE_WIDTH;
		m_i_dp_image_height = InteractionPane.smf_i_IMAGE_HEIGHT;
	    }

	    m_pm_table = new PMTable();
	}

	public String getBufferName () {return m_str_buffer_name;}
	public void  setBufferName (String str_name) {m_str_buffer_name = str_name;}
			
	public boolean isDirty () {return m_b_dirty;}
	/**
	 * The check is a substring match, so any buffer whose name contains that text ignores
	 * setDirty.
	 */
	public final void setDirty (boolean b_dirty){ 
	    // the welcome tour buffer is never marked dirty.
	    if (m_str_buffer_name.indexOf ("scanscribe-welcome-tour") >= 0) {return;}
	    m_b_dirty = b_dirty;
	}

	public boolean getFloatImageSize ()     {return m_b_float_image_size;}
	public void setFloatImageSize (boolean val)     {m_b_float_image_size = val;}

	public boolean getYokeHeightWidth ()     {return m_b_yoke_height_width;}
	public void setYokeHeightWidth (boolean val)     {m_b_yoke_height_width = val;}

	public int getDPImageWidth ()                {return m_i_dp_image_width;}
	public void setDPImageWidth (int val)                {m_i_dp_image_width = val;}

	public int getDPImageHeight ()                {return m_i_dp_image_height;}
	public void setDPImageHeight (int val)                {m_i_dp_image_height = val;}

	public float getDotsPerInch ()                {return m_f_dots_per_inch;}
	public void setDotsPerInch (float val)                {m_f_dots_per_inch = val;}

	public PMTable getPMTable ()                {return m_pm_table;}
	public void setPMTable (PMTable val)                {m_pm_table = val;}

	public void setZoomParams (float[] zoom_params) {
	    m_zoom_params[0] = zoom_params[0];
	    m_zoom_params[1] = zoom_params[1];
	    m_zoom_params[2] = zoom_params[2];
	}

	/**
	 * Returns CANCEL_OPTION without asking when the buffer is clean. Only YES saves and clears the
	 * dirty flag; NO or a closed dialog leaves the buffer dirty.
	 */
	public int querySave(boolean b_revert) {
	    int i_confirm = JOptionPane.CANCEL_OPTION;

	    if (isDirty()) {
		String query_string;
		if (b_revert) {
		    query_string = new String ("Buffer " + m_str_buffer_name +
					       " has been changed."  +
					       "  \n Save it as something else before reverting the buffer?");
		} else {
		    query_string = new String ("Buffer " + m_str_buffer_name +
					       " has been changed."  +
					       "  Save it?");
		}

		i_confirm = JOptionPane.showOptionDialog (m_interaction_pane, query_string, "Safety Check", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
	    }

	    if (i_confirm == JOptionPane.YES_OPTION) {
		// FileSave and FileSaveAs write whatever the pane is displaying, so the pane is pointed at
		// this buffer's objects for the save and restored afterwards.
		DList interaction_pane_current_display_objects = m_interaction_pane.getDisplayObjects();
		m_interaction_pane.setDisplayObjects (m_dl_object_list);
		
		if (b_revert) {
		    m_interaction_pane.FileSaveAs(null);
		} else {
		    m_interaction_pane.FileSave(m_str_buffer_name, true);
		}

		m_interaction_pane.setDisplayObjects (interaction_pane_current_display_objects);
		setDirty (false);
	    }

	    return i_confirm;
	}

    }						// end of class WindowBuffer.

    public String m_str_default_initial_buffer_name = "Document1";
    public String m_str_unnamed_buffer_base_name = "Document";
    public int m_i_current_unnamed_base_buffer_number = 2;
    public DList m_dl_window_buffer_list; // of WindowBuffer.

    public WindowBuffer m_current_window_buffer;

    /**
     * The counter starts at 2 because the first buffer is named Document1, so the first generated
     * name is Document2. The counter only grows, so names are not reused after a deletion.
     */
    public String gensymNewUnnamedBufferName () {
	Integer buffer_number_integer = new Integer (m_i_current_unnamed_base_buffer_number);
	m_i_current_unnamed_base_buffer_number++;
	return new String (m_str_unnamed_buffer_base_name + buffer_number_integer.toString());
    }

    public void initialize () {
	m_dl_primary_object_list = new DList();

	m_UndoEditAdmin_myEditManager = new ss05_UndoEditAdmin(m_customizer.m_menuItem_EditUndo,
							       m_customizer.m_menuItem_EditRedo,
							       m_customizer.m_button_undo);
		
	m_current_window_buffer = new WindowBuffer (m_str_default_initial_buffer_name,
						    m_dl_primary_object_list, 
						    m_UndoEditAdmin_myEditManager,
						    m_interaction_pane.getPMTable());

		
	m_current_window_buffer.m_zoom_params[0] = 0.0f;
	m_current_window_buffer.m_zoom_params[1] = 0.0f;
	m_current_window_buffer.m_zoom_params[2] = 1.0f;
		
	m_dl_window_buffer_list = new DList();
	m_dl_window_buffer_list.add (m_current_window_buffer);

	// The flag is read after this restore, so any value set while restoring decides whether the
	// menus below are enabled.
	restoreScanScribeGUIStateFromXML();

	if (m_b_automaticFGBGProcessingOnImageLoad) {
	    getCustomizer().m_options_sensitivity_submenu.setEnabled(true);
	    getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(true);
	} else {
	    getCustomizer().m_options_sensitivity_submenu.setEnabled(false);
	    getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(false);
	}
    }

    /* call this after the Customizer is packed.
     */
    public void postCustomizerPackInitialize () {
	if (m_customizer.m_menuItem_HelpShowTour.isSelected()) {
	    openInitialWelcomeTourPage();
	}
    }

    public WindowBuffer getCurrentWindowBuffer() {return m_current_window_buffer;}

    public void swapInWindowBuffer (String target_buffer_name) {
	WindowBuffer selected_window_buffer = null;
	for (Enumeration iterator = m_dl_window_buffer_list.elements(); iterator.hasMoreElements();) {
	    WindowBuffer wb = (WindowBuffer) iterator.nextElement();
	    if (wb.m_str_buffer_name.equals(target_buffer_name)) {
		selected_window_buffer = wb;
		break;
	    }
	}
		
	if (selected_window_buffer == null) {
	    DebugOutput.println ("Problem, cannot find a window buffer named " + target_buffer_name
				 + " in the list of window buffers");
	    return;
	}

	// Must run before the swap, because swapInWindowBuffer(WindowBuffer) replaces the primary list
	// and display settings without saving the outgoing ones. Swapping to the current buffer's own
	// name still stores and reloads it.
	storeCurrentValuesInOutgoingWindowBuffer (m_current_window_buffer);
	swapInWindowBuffer (selected_window_buffer);
    }

    public boolean haveWindowBufferWithName(String target_buffer_name) {
	for (Enumeration iterator = m_dl_window_buffer_list.elements(); iterator.hasMoreElements();) {
	    WindowBuffer wb = (WindowBuffer) iterator.nextElement();
	    if (wb.m_str_buffer_name.equals(target_buffer_name)) {
		return true;
	    }
	}
	return false;
    }

    public void storeCurrentValuesInOutgoingWindowBuffer (WindowBuffer outgoing_window_buffer) {
	DebugOutput.println ("storeCurrentValuesInOutgoingWindowBuffer");

	// In mode 2, pending pen paths are interpreted and broken-up strokes replaced before the list
	// is handed to the buffer.
	if (m_ss_or_ink_mode == 2) {
	    m_xs_recognizer.preInterpretPenPathsInInputQueue();
	    replaceBrokenUpStrokesOnCanvas ();
	} 

	// wait until the recognizer has finished running.
	while (XScribeRecognizer.getRunningStatus()) {
	    try {
		Thread.sleep (10);
	    } catch (Exception e) {
		DebugOutput.println ("Exception in ss05_Controller.storeCurrentValues..." + e.toString());
	    }
	}

	/* flush the highlight image cache and the AWT images of every BitmapObject's Bitmap,
	   so they can be garbage collected.
*/
	Enumeration iterator = m_dl_primary_object_list.elements();
	while (iterator.hasMoreElements()) {
	    RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
	    if (rco instanceof BitmapObject) {
		BitmapObject bo = (BitmapObject) rco;
		Bitmap bitmap = bo.getBitmap();
		bitmap.flushHighlightImageCacheAndAWTImages();
	    }
	}
		
	// The buffer keeps a reference to the same list, not a copy.
	outgoing_window_buffer.m_dl_object_list = m_dl_primary_object_list;
		
	outgoing_window_buffer.m_b_float_image_size = m_display_panel.getFloatImageSize();
	outgoing_window_buffer.m_b_yoke_height_width = m_interaction_pane.getPageSetupParams().getYokeHeightWidth();
	outgoing_window_buffer.m_f_dots_per_inch = m_interaction_pane.getPageSetupParams().getDotsPerInch();
		
	outgoing_window_buffer.m_i_dp_image_width = m_display_panel.getImageWidth();
	outgoing_window_buffer.m_i_dp_image_height = m_display_panel.getImageHeight();

	outgoing_window_buffer.setZoomParams (m_interaction_pane.getZoomParams());
    }

    public void swapInWindowBuffer (WindowBuffer incoming_window_buffer) {
	WindowBuffer outgoing_window_buffer = m_current_window_buffer;

	if (incoming_window_buffer == null) {
	    DebugOutput.println ("Problem, a null selected_window_buffer was passed");
	    return;
	}
		
	m_bo_to_process = null;

	clearSelectedObjectsList();

	/* make sure you're in nothing state.
*/
	returnToNothingState();
			
	refreshSelectedObjectsViewObjects();

	nullifyAnyProvisionalCompositeSelection();

	undoAndClearLatestSplitOperations();

	// plug in the saved object list:
	m_dl_primary_object_list = incoming_window_buffer.m_dl_object_list;

	// Each buffer owns its own undo history, so the undo and redo items are re-enabled from the
	// incoming manager.
	m_UndoEditAdmin_myEditManager = incoming_window_buffer.m_undo_manager;

	if (m_UndoEditAdmin_myEditManager.m_UM_undoManager.canUndo()) {
	    m_customizer.m_menuItem_EditUndo.setEnabled (true);
	} else {
	    m_customizer.m_menuItem_EditUndo.setEnabled (false);
	}
		
	if (m_UndoEditAdmin_myEditManager.m_UM_undoManager.canRedo()) {
	    m_customizer.m_menuItem_EditRedo.setEnabled (true);
	} else {
	    m_customizer.m_menuItem_EditRedo.setEnabled (false);
	}

	m_customizer.m_menuItem_EditSelectAnchored.setEnabled (anyAnchoredObjectsHere(m_dl_primary_object_list));
	if (anyAnchoredObjectsHere(m_dl_primary_object_list)) {
	    m_customizer.addAnchorButton();
	} else {
	    m_customizer.removeAnchorButton();
	}
		
	if (! m_b_applet_mode) {
	    m_customizer.setSelectedWindowMenuItem (incoming_window_buffer.m_str_buffer_name);
	}

	// The incoming buffer becomes current before the size, zoom and display updates below, which
	// read from it.
	m_current_window_buffer = incoming_window_buffer;

	/* increase the size of the DisplayPanel, and then if permissible the image size,
	   to fit the incoming objects.
*/
		
	if (m_dl_primary_object_list.size() > 0) {
	    // The panel and image are only ever enlarged here, never shrunk, to reach the objects'
	    // lower-right corner.
	    BoundingBox rcos_new_bbox = Geometry.unionOfBoundingBoxes (m_dl_primary_object_list);
	    int iw = (int)(rcos_new_bbox.getBoundingBoxLowerRightX());
	    int ih = (int) (rcos_new_bbox.getBoundingBoxLowerRightY());

	    getDisplayPanel().increaseDisplayPanelSizeIfNecessary (iw, ih);
	    getDisplayPanel().increaseImageSizeIfNecessaryAndPermissible (iw, ih);
	}

	m_interaction_pane.setFileName (incoming_window_buffer.getBufferName());

	m_interaction_pane.setZoomParams (incoming_window_buffer.m_zoom_params);
	m_customizer.m_box_zoom.setSelectedIndex (-1);

	// The pane gets a separate list object, so changes to the pane's list do not alter the
	// buffer's list.
	m_interaction_pane.setDisplayObjects ((DList) m_dl_primary_object_list.clone());

	// The pane's dirty flag follows the incoming buffer's.
	m_interaction_pane.setDirty (m_current_window_buffer.isDirty());
		
	m_display_panel.setFloatImageSize (incoming_window_buffer.getFloatImageSize());
	m_interaction_pane.getPageSetupParams().setYokeHeightWidth (incoming_window_buffer.getYokeHeightWidth());
	m_interaction_pane.getPageSetupParams().setDotsPerInch (incoming_window_buffer.getDotsPerInch());

	// These stored sizes are applied after the enlarging calls above, so they are the sizes the
	// panel ends with.
	m_display_panel.setImageWidth (incoming_window_buffer.getDPImageWidth());
	m_display_panel.setImageHeight (incoming_window_buffer.getDPImageHeight());

	m_interaction_pane.setPMTable (incoming_window_buffer.getPMTable());
	
	// repaint the Display Panel:
	m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }

    public void deleteWindowBuffer (String target_buffer_name) {

	WindowBuffer selected_window_buffer = null;
	for (Enumeration iterator = m_dl_window_buffer_list.elements(); iterator.hasMoreElements();) {
	    WindowBuffer wb = (WindowBuffer) iterator.nextElement();
	    if (wb.m_str_buffer_name == target_buffer_name) {
		selected_window_buffer = wb;
		break;
	    }
	}
		
	if (selected_window_buffer == null) {
	    DebugOutput.println ("Problem, a null selected_window_buffer was passed in delete");
	    return;
	}
		
	deleteWindowBuffer(selected_window_buffer);
    }

    public void deleteWindowBuffer (WindowBuffer selected_window_buffer) {
	if (selected_window_buffer == null) {
	    DebugOutput.println ("Problem, a null selected_window_buffer was passed in delete");
	    return;
	}
		
	// Drop the unprocessed image pair when its object lives in the buffer being deleted, so it no
	// longer points into a discarded list.
	if ((m_bo_associated_with_last_unprocessed_image != null)
	    && (selected_window_buffer.m_dl_object_list.contains (m_bo_associated_with_last_unprocessed_image))) {
	    DebugOutput.println ("nulling out m_aci2_last_unprocessed_image");
	    m_bo_associated_with_last_unprocessed_image = null;
	    m_aci2_last_unprocessed_image = null;
	}
		
	m_customizer.removeWindowMenuItem (selected_window_buffer.m_str_buffer_name);
	m_dl_window_buffer_list.remove (selected_window_buffer);

	// Deleting the current buffer picks a replacement without storing the deleted buffer's state.
	// If no buffer remains, a fresh empty one with a new unique name is made, so the list never
	// stays empty; otherwise the last buffer in the list becomes current.
	if (m_current_window_buffer == selected_window_buffer) {
	    if (m_dl_window_buffer_list.size() == 0) {		
		// change the name to something unique:
		String name = gensymNewUnnamedBufferName ();

		m_current_window_buffer = new WindowBuffer (name,
							    new DList(),
							    new ss05_UndoEditAdmin(m_customizer.m_menuItem_EditUndo,
										   m_customizer.m_menuItem_EditRedo,
										   m_customizer.m_button_undo),
							    new PMTable()); 
						
		m_dl_window_buffer_list = new DList();
		m_dl_window_buffer_list.add (m_current_window_buffer);

		m_customizer.addNewWindowMenuItem (name);
	    } else {
		m_current_window_buffer = (WindowBuffer) m_dl_window_buffer_list.at (m_dl_window_buffer_list.size() - 1);
	    }
	    m_dl_primary_object_list = m_current_window_buffer.m_dl_object_list;
	    swapInWindowBuffer (m_current_window_buffer);
	}
    }

    /**
     * Returns 0, which equals YES_OPTION, when every dirty buffer was answered or none was dirty.
     * A cancel stops at once and leaves the remaining buffers unasked; clean buffers are skipped.
     */
    public int querySaveAllWindowBuffers() {
	int this_query_save_return_val=0;
	for (Enumeration iterator = m_dl_window_buffer_list.elements(); iterator.hasMoreElements();) {
	    WindowBuffer window_buffer = (WindowBuffer) iterator.nextElement();			
	    if (window_buffer.isDirty()) {
		// ask whether to save this buffer; stop on cancel.
		this_query_save_return_val = window_buffer.querySave(false);
		if (this_query_save_return_val == JOptionPane.CANCEL_OPTION) { return JOptionPane.CANCEL_OPTION;}
	    }
	}
		
	return 0;
    }
	///// end of window buffer admin methods
	
    /////////////////////////////////////////////////

    public ActionEvent m_stupid;
}
// end of class.
