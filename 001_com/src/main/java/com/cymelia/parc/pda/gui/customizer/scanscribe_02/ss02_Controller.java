package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AddObjectsOperation;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ss02_Controller extends Controller 
	implements ITextEntryRecipient

{

	/**
	 * Accessors for the display panel, interaction pane and customizer.
	 */

	public DisplayPanel getDisplayPanel() { return m_display_panel;}
	public InteractionPane getInteractionPane() { return m_interaction_pane;}
	public ss02_Customizer getCustomizer() {return m_customizer;}

	DisplayPanel m_display_panel;
	InteractionPane m_interaction_pane;
	public ss02_Customizer m_customizer;
	public SimpleRectangleGraphicObject m_drag_rectangle;
	public Path m_drag_path;
	public Path m_drag_polyline;
	public Polygon m_drag_polygon;


	/***********************************************************************************/
	/** Wait Cursor Operations *********************************************************/
	/***********************************************************************************/

	public Cursor m_cursor_push;
	public Cursor m_supposed_to_be_cursor;
	
	/**
	 * Saves the cursor showing now so it can be put back later. Calls must be paired with
	 * restoreCursorFromWaitCursor and not nested: a second call would save the wait cursor itself.
	 */
	public void showWaitCursor()
	{
		m_cursor_push = m_display_panel.getDisplayPanelCursor();
		m_supposed_to_be_cursor = m_display_panel.m_wait_cursor;
		m_display_panel.setDisplayPanelCursor(m_display_panel.m_wait_cursor);
	}
	public void restoreCursorFromWaitCursor()
	{
		m_supposed_to_be_cursor = m_display_panel.m_default_cursor;
		m_display_panel.setDisplayPanelCursor(m_cursor_push);
	}
	/**
	 * If no cursor has been recorded yet, this falls back to the panel default and stores it.
	 */
	public Cursor getSupposedToBeCursor()
	{
		if (m_supposed_to_be_cursor != null) {
			return m_supposed_to_be_cursor;
		}
		else {
			m_supposed_to_be_cursor = m_display_panel.m_default_cursor;
			return m_supposed_to_be_cursor;
		}
	}

	/***********************************************************************************/
	/** Action Mode Stuff **************************************************************/
	/***********************************************************************************/

	public static final int sm_i_NOTHING_MODE = 0;
	public static final int sm_i_DRAG_PATH_SELECTION_MODE = 1;
	public static final int sm_i_SOMETHING_SELECTED_MODE = 2;
	public static final int sm_i_MOUSE_MOVE_SELECTIONS_MODE = 3;
	public static final int sm_i_MOUSE_DRAW_MODE = 4;
	public static final int sm_i_MOUSE_DRAG_ZOOM_MODE = 5;
	public static final int sm_i_POPUP_MENU = 6;
	public static final int sm_i_DRAG_SELECT_POLYGON_MODE = 7;
	public static final int sm_i_TEXT_EDIT_MODE = 8;
	public static final int sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE = 9;
	public static final int sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_MODE = 10;
	public static final int sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE = 11;
    public static final int sm_i_EDIT_SELECTION_POLYGON_MODE = 12;
    public static final int sm_i_DRAG_EDIT_POLYGON_VERTEX_MODE = 13;
    public static final int sm_i_EDIT_KEYSTONE_POLYGON_MODE = 14;
    public static final int sm_i_DRAG_EDIT_KEYSTONE_VERTEX_MODE = 15;

    /**
     * the current interaction mode, one of the sm_i_*_MODE constants
     */
	public static int m_i_action_mode;
	/**
	 * the mode saved when entering sm_i_MOUSE_DRAG_ZOOM_MODE
	 */
    public int m_i_mode_push;

	private BoundingBox m_selectionsBox;

	public int getActionMode() 
	{ 
		return m_i_action_mode; 
	}
	/**
	 * Exit cleanup for the current mode runs only when the new mode is sm_i_NOTHING_MODE.
	 * Switching to any other mode leaves that cleanup to the caller, as enterFreeformDrawMode
	 * does.
	 */
	public void setActionMode(int i_new_mode) 
	{ 
		// the exit code of the current mode runs only when returning to sm_i_NOTHING_MODE;
		// the zoom modes are entered directly
		switch(i_new_mode)
		{
			case sm_i_NOTHING_MODE:
				switch(m_i_action_mode)
				{
					case sm_i_NOTHING_MODE:
						break;
					case sm_i_MOUSE_DRAW_MODE:
					{
						m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitFreeformDraw);
						m_interaction_pane.getToolbar().revalidate();
						m_interaction_pane.repaint();
					}
						break;

					case sm_i_DRAG_PATH_SELECTION_MODE:
					{
						if (m_drag_path != null)
						{
							m_interaction_pane.removeDisplayObject(m_drag_path, false);
						}
						if (m_drag_rectangle != null)
						{
							m_interaction_pane.removeDisplayObject(m_drag_rectangle, false);
						}
						m_interaction_pane.repaintTheDisplayPanelYouTurkey();
						break;
					}
					
					case sm_i_SOMETHING_SELECTED_MODE:
					case sm_i_POPUP_MENU:
					case sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE:
						// dismiss the current selection
					{
						// This assigns a new list instead of clearing the old one, so anything
						// still holding the previous list keeps its contents.
						m_dl_selected_objects_list = new DList();
						m_interaction_pane.selectionsExist(false);
						refreshSelectedObjectsViewObjects();
						setLastPressedRCO(null);
				        restoreToolbarFontDefaults();
						m_interaction_pane.repaintTheDisplayPanelYouTurkey(); 
					}
						break;

					case sm_i_DRAG_SELECT_POLYGON_MODE:
					{
						if (m_drag_polyline != null)
						{
							m_interaction_pane.removeDisplayObject(m_drag_polyline, true);
						}
						m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitPolygonSelection);
						m_interaction_pane.getToolbar().revalidate();
						// Resets the mouse listener's selection state so the next polygon
						// selection starts fresh.
						m_dpml.m_i_cycle_add_or_remove_selection = 0;
						m_dpml.m_i_release_mode = 0;
						m_interaction_pane.repaintTheDisplayPanelYouTurkey();
					}
						break;
					case sm_i_MOUSE_DRAG_ZOOM_MODE:
					case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
						m_customizer.m_button_zoom.setBackground(Color.lightGray);
						break;
					case sm_i_TEXT_EDIT_MODE:
						// Leaving text edit commits the pending entry.
						textEntryCompleted(true); break;
					case sm_i_EDIT_SELECTION_POLYGON_MODE:
					{
						if (m_drag_polygon != null)
						{
							m_interaction_pane.removeDisplayObject(m_drag_polygon, true);
						}
						m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitPolygonSelection);
						m_interaction_pane.getToolbar().revalidate();
						m_dpml.m_i_cycle_add_or_remove_selection = 0;
						m_dpml.m_i_release_mode = 0;
						m_interaction_pane.repaintTheDisplayPanelYouTurkey();
					}
						break;
					case sm_i_EDIT_KEYSTONE_POLYGON_MODE:
					case sm_i_DRAG_EDIT_KEYSTONE_VERTEX_MODE:
					{
						if (m_drag_polygon != null)
						{
							m_interaction_pane.removeDisplayObject(m_drag_polygon, true);
						}
						m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_abandonKeystoneCorrection);
						m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_performKeystoneCorrection);
						m_interaction_pane.getToolbar().revalidate();
						m_dpml.m_i_cycle_add_or_remove_selection = 0;
						m_dpml.m_i_release_mode = 0;
						m_interaction_pane.getToolbar().repaint();
						m_interaction_pane.repaintTheDisplayPanelYouTurkey();
					}
						break;
		    	}
				break;
			// Saves the mode being left so it can be returned to after the zoom drag. It returns
			// early, so the current mode's cleanup does not run and its display objects stay up.
			case sm_i_MOUSE_DRAG_ZOOM_MODE:
				m_i_mode_push = m_i_action_mode;
				m_customizer.m_button_zoom.setBackground(Color.pink);
				m_i_action_mode = sm_i_MOUSE_DRAG_ZOOM_MODE;
				return;
			// Unlike the plain drag zoom, this mode does not save the previous mode in
			// m_i_mode_push.
			case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
				m_customizer.m_button_zoom.setBackground(Color.red);
				m_i_action_mode = sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE;
				return;
		}

		// Leaving either zoom mode for any mode other than nothing resets the zoom button colour.
		// Leaving for nothing does this in the inner switch.
		switch(m_i_action_mode)
		{
			case sm_i_MOUSE_DRAG_ZOOM_MODE:
			case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
				m_customizer.m_button_zoom.setBackground(Color.lightGray);
				break;
		}

		m_i_action_mode = i_new_mode; 
	}

    //////////////////////////////////////////////////////////////////////
	// Draw Mode Stuff

    /**
     * what is currently being drawn while in sm_i_MOUSE_DRAW_MODE
     */
	public int m_i_draw_what_mode;

    public static final int sm_i_MOUSE_CLICK_DRAW_LINE = 0;
    public static final int sm_i_MOUSE_CLICK_DRAW_POLYLINE = 1;
    public static final int sm_i_MOUSE_CLICK_DRAW_POLYGON = 2;
    public static final int sm_i_MOUSE_DRAG_DRAW_CURVE = 3;
    public static final int sm_i_MOUSE_DRAG_DRAW_RECTANGLE = 4;
    public static final int sm_i_MOUSE_DRAG_DRAW_OVAL = 5;

    public static final int sm_i_STRETCH_NS = 0;
    public static final int sm_i_STRETCH_EW = 1;
    public static final int sm_i_STRETCH_NESW = 2;
    public static final int sm_i_STRETCH_NWSE = 3;

	public int getDrawWhatMode() { return m_i_draw_what_mode; }
	public void setDrawWhatMode(int i_mode) { m_i_draw_what_mode = i_mode; }

	/**
	 * saves the current mode and enters the drag zoom mode
	 */
	public void enterMouseDragZoomMode()
	{
		// setActionMode pushes the current mode as well, so both stores hold the same value.
		m_i_mode_push = getActionMode(); //push
		m_customizer.m_button_zoom.setBackground(Color.pink);
		setActionMode(sm_i_MOUSE_DRAG_ZOOM_MODE);
	}



	/**
	 * when the user turns on draw mode turn off current selection and put toolbar in draw mode
	 */
    public void enterFreeformDrawMode() 
    {
		// Because setActionMode runs no exit code when the target is draw mode, the cleanup for
		// the mode being left has to happen here first. Modes not listed here get no cleanup,
		// apart from the zoom button reset inside setActionMode.
		int current_mode = getActionMode();
		switch(current_mode)
		{
			case sm_i_NOTHING_MODE:
				// nothing to do
				break;
			
			case sm_i_TEXT_EDIT_MODE:
				textEntryCompleted(true); // complete the text entry
				break;
			
			case sm_i_SOMETHING_SELECTED_MODE:
			case sm_i_POPUP_MENU:
			case sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE:
				// dismiss the current selection
			{
					clearSelectedObjectsList();
					refreshSelectedObjectsViewObjects();
					setLastPressedRCO(null);
			        restoreToolbarFontDefaults();
			}
				break;
			case sm_i_DRAG_SELECT_POLYGON_MODE:
			{
				if (m_drag_polyline != null)
				{
					m_interaction_pane.removeDisplayObject(m_drag_polyline, true);
				}
				m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitPolygonSelection);
				m_interaction_pane.getToolbar().revalidate();
				m_dpml.m_i_cycle_add_or_remove_selection = 0;
				m_dpml.m_i_release_mode = 0;
				m_interaction_pane.repaintTheDisplayPanelYouTurkey();
			}
				break;

			case sm_i_MOUSE_DRAW_MODE:
				DebugOutput.println("not sure how to enter MOUSE_DRAW_MODE from mode "+current_mode);
				break;

		}
		setActionMode(sm_i_MOUSE_DRAW_MODE);
		setDrawWhatMode(sm_i_MOUSE_DRAG_DRAW_CURVE);
		// The toolbar gets an exit button only while drawing; leaving draw mode removes it again.
		m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_exitFreeformDraw);
		m_interaction_pane.getToolbar().revalidate();
		m_interaction_pane.repaint();
		
    }
    public void exitFreeformDrawMode()
    {
		m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitFreeformDraw);
		m_interaction_pane.getToolbar().revalidate();
		m_interaction_pane.repaint();
	    setActionMode(sm_i_NOTHING_MODE);
    }



 	/**
 	 * A drag with zero or one point makes no stroke, and null is returned. Otherwise the stroke is
 	 * registered with the undo manager as an add operation so it can be undone.
 	 */
 	public PenStroke createPenStrokeFromDrag()
    {
				if (getDragPath().getPoints().size() > 1)
				{
					PenStroke new_penstroke = new PenStroke(getDragPath());
					new_penstroke.setSelfSelectable(true);
					// The stroke can be selected together with the null ruf object and with
					// itself.
					new_penstroke.addSelectable(RufObject.m_null_ruf_object);
					new_penstroke.addSelectable(new_penstroke);
					// Pen strokes take the same colour as text entry.
					new_penstroke.setColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
					AddObjectsOperation add_objects_op = new AddObjectsOperation(new_penstroke, this);
					this.m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);
					return new_penstroke;
				}
				else
				{
					// scribble not added: too simple
				}
		return null;
    }


	public ss02_UndoEditAdmin m_UndoEditAdmin_myEditManager;
	public ss02_DisplayPanelMouseListener m_dpml;

	/**
	 * the objects currently selected by the user
	 */
	public DList m_dl_selected_objects_list = new DList();

	
	public ss02_Controller(InteractionPane interaction_pane, ss02_Customizer customizer ) 
	{
		super();
		m_interaction_pane = interaction_pane;
		m_display_panel = interaction_pane.getDisplayPanel();
		interaction_pane.setController(this);
		m_customizer = customizer;
	
	}
	
	
    /////////////  ///////////  ////////////
    /////////////  Selection Drag Option
    ///////////////////////////////////////

    public int m_drag_selection_option = 0;
	public static final int sm_i_DRAG_RECTANGLE_PATH = 0;
	public static final int sm_i_DRAG_RECTANGLE_ONLY = 1;
	public static final int sm_i_DRAG_PATH_ONLY = 2;
    /**
     * Only 0..2 are accepted, matching the sm_i_DRAG_* constants. Any other value is ignored and
     * the current option is kept.
     */
    public void setDragSelectionOption(int new_value)
    {
        if (new_value<0 || new_value>2)
        {   
            // forget it
        }
        else
        {   m_drag_selection_option = new_value;
        }
    }


    /////////////  ///////////  ////////////
    /////////////  Auto Group Options
    ///////////////////////////////////////

    public boolean m_b_basic_auto_group_mode = true;

	public boolean m_b_basic_auto_ungroup_mode = true;

	public boolean m_b_advanced_auto_group_ungroup_mode = false;

    public JCheckBoxMenuItem m_menuItem_OptionStandardImageLoad = null;		
	public JCheckBoxMenuItem m_menuItem_OptionSolidGraphicsImageLoad = null;
	public JCheckBoxMenuItem m_menuItem_OptionPhotographicImageLoad = null;
	public JCheckBoxMenuItem m_menuItem_OptionPastelImageLoad = null;
	public JMenuItem m_menuItem_EditConnectedFigures = null;

    protected boolean m_b_maskOnLoad = false;
    protected boolean m_b_structureOnLoad = false;
    public boolean m_b_standardImageLoad = true;
	public boolean m_b_automaticProcessingOnImageLoad = true;
    public boolean m_b_solidGraphicsImageLoad = false;
    public boolean m_b_photographicImageLoad = false;
    public boolean m_b_pastelImageLoad = false;
	
	
	public boolean m_b_immediate_rotate_scale = false;

	public boolean m_b_auto_font_size_mode = true;

	/** 
	 * Color of text entry and new pen strokes, as a string read by
	 * ColorUtils.stringColorToColor
	 */
	public String m_str_text_entry_font_color;


	public boolean m_b_TabletPCPen = false;
	
	/////////////  Save State ///////////////
	
	protected String getStateFilename() {
		// Built with the platform file separator, so the path works on any OS.
		return m_interaction_pane.getStateDirectory()+System.getProperty("file.separator")+"ss10ini.jos";
	}

	/**
	 * Program exiting
	 */
	@Override
	public void exiting() {
		saveState();
	}
	
	
	/**
	 * Writes the options in a fixed order that restoreOptionsMenuSettings reads back by position.
	 * New settings must be appended at the end, never inserted, or older state files will be read
	 * into the wrong fields.
	 */
	public void saveState() {
		String str_fileStateName = getStateFilename();
		try {
			DList dl_state = new DList();
		
			dl_state.add( new Integer( m_drag_selection_option ) );
		
			dl_state.add( new Boolean( m_b_basic_auto_group_mode ) );
			dl_state.add( new Boolean( m_b_basic_auto_ungroup_mode ) );
			dl_state.add( new Boolean( m_b_advanced_auto_group_ungroup_mode ) );
			dl_state.add( new Boolean( m_b_maskOnLoad ) );
			dl_state.add( new Boolean( m_b_structureOnLoad ) );
			
			dl_state.add( new Boolean(m_b_immediate_rotate_scale ) );
			dl_state.add( new Boolean(m_b_auto_font_size_mode ) );
			
			dl_state.add( new Boolean(m_b_solidGraphicsImageLoad ) );
			dl_state.add( new Boolean(m_b_photographicImageLoad) );
			dl_state.add( new Boolean(m_b_pastelImageLoad) );
			dl_state.add( new Boolean(m_b_automaticProcessingOnImageLoad) );
			
			// The sensitivity is stored statically on Bitmap, not in this controller, so it is
			// read from there.
			dl_state.add( new Integer(Bitmap.getStandardProcessing2SensitivityThreshold()) );
			dl_state.add( new Boolean( m_b_TabletPCPen ) );
			
			FileOutputStream fostream = new FileOutputStream(str_fileStateName);
			ObjectOutputStream objstream = new ObjectOutputStream(fostream);
		
			objstream.writeObject(dl_state);
			objstream.flush();
			fostream.close();
		} catch( Exception e) {
			JOptionPane.showMessageDialog(m_interaction_pane, "Exception during saveState:" + e);
		}
	}
	
	/////////////  Restore State ///////////////
	
	public void restoreOptionsMenuSettings() {
		String str_fileStateName = getStateFilename();
		File file_state = new File(str_fileStateName);
		// A missing or unreadable state file is not an error; the current defaults stay in place.
		if (!file_state.canRead() || !file_state.isFile()) {
			return;
		}
		try {
			FileInputStream fistream = new FileInputStream(str_fileStateName);
			ObjectInputStream objstream = new ObjectInputStream(fistream);
			
			// The list is read in the order saveState wrote it. The first six entries are always
			// expected; later entries are read in groups guarded by hasMoreElements so that
			// shorter state files still load. A wrong type or a list shorter than six ends in the
			// exception dialog, and the fields set before it keep their new values.
			DList dl_state = (DList)objstream.readObject();
			
			fistream.close();
			
			Enumeration enumerator = dl_state.elements();
	
			Integer I_aSetting;
			Boolean B_aSetting;
			
			I_aSetting = (Integer)enumerator.nextElement();
			m_drag_selection_option = I_aSetting.intValue();
			// There is no default case: a stored value outside 0..2 is kept in the field, but no
			// menu item is selected.
			switch( m_drag_selection_option )
			{
				case sm_i_DRAG_RECTANGLE_PATH:
					m_customizer.m_menuItem_OptionsDragSelectRectanglePath.setSelected(true);
					break;
				case sm_i_DRAG_RECTANGLE_ONLY:
					m_customizer.m_menuItem_OptionsDragSelectRectangleOnly.setSelected(true);
					break;
				case sm_i_DRAG_PATH_ONLY:
					m_customizer.m_menuItem_OptionsDragSelectPathOnly.setSelected(true);
					break;
			}
			
			B_aSetting = (Boolean)enumerator.nextElement();
			m_b_basic_auto_group_mode = B_aSetting.booleanValue();
			m_customizer.m_menuItem_OptionsBasicAutoGroup.setSelected(m_b_basic_auto_group_mode);
			
			B_aSetting = (Boolean)enumerator.nextElement();
			m_b_basic_auto_ungroup_mode = B_aSetting.booleanValue();
			m_customizer.m_menuItem_OptionsBasicAutoUngroup.setSelected(m_b_basic_auto_ungroup_mode);
			
			B_aSetting = (Boolean)enumerator.nextElement();
			m_b_advanced_auto_group_ungroup_mode = B_aSetting.booleanValue();
			m_customizer.m_menuItem_OptionsAdvancedAutoGroup.setSelected( m_b_advanced_auto_group_ungroup_mode);
			
			B_aSetting = (Boolean)enumerator.nextElement();
			m_b_maskOnLoad = B_aSetting.booleanValue();
			m_customizer.m_menuItem_OptionsMaskOnLoad.setSelected(m_b_maskOnLoad);
			
			B_aSetting = (Boolean)enumerator.nextElement();
			m_b_structureOnLoad = B_aSetting.booleanValue();
			m_customizer.m_menuItem_OptionsStructureOnLoad.setSelected(m_b_structureOnLoad);
	
			// later settings are only present in newer state files
			if (enumerator.hasMoreElements())
			{
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_immediate_rotate_scale = B_aSetting.booleanValue();
				m_customizer.m_menuItem_OptionsImmediateRotateScale.setSelected(m_b_immediate_rotate_scale);
	
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_auto_font_size_mode = B_aSetting.booleanValue();
				m_customizer.m_menuItem_OptionsAutoFontSize.setSelected(m_b_auto_font_size_mode);
	
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_solidGraphicsImageLoad = B_aSetting.booleanValue();
	
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_photographicImageLoad = B_aSetting.booleanValue();
			}
			if (enumerator.hasMoreElements())
			{
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_pastelImageLoad = B_aSetting.booleanValue();
			
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_automaticProcessingOnImageLoad = B_aSetting.booleanValue();
				m_customizer.m_menuItem_OptionsStandardImageLoad.setSelected(m_b_automaticProcessingOnImageLoad);
			}
			if (enumerator.hasMoreElements())
			{
				I_aSetting = (Integer)enumerator.nextElement();
				// This goes through setBackgroundSensitivity rather than setting the field
				// directly, so the Bitmap threshold and both submenu labels are updated together.
				setBackgroundSensitivity(I_aSetting.intValue());
	
			}
			if (enumerator.hasMoreElements())
			{
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_TabletPCPen = B_aSetting.booleanValue();
				m_customizer.m_menuItem_OptionsTabletPCPen.setSelected(m_b_TabletPCPen);
	
			}
		} catch( Exception e ) {
			JOptionPane.showMessageDialog(m_interaction_pane, "Exception during restoreState: " + e);
			e.printStackTrace();
		}
	}

	public void setBackgroundSensitivity(int sensitivity)
	{
		DebugOutput.println("setting sensitivity to "+sensitivity);
		// This is a static setting on Bitmap, so it affects all image processing, not just this
		// controller. Both submenus get the same label so they always show the same value.
		Bitmap.setStandardProcessing2SensitivityThreshold(sensitivity);
		String new_sensitivity_text = new String("  -Background Sensitivity:    "+sensitivity);
		m_customizer.m_options_sensitivity_submenu.setText(new_sensitivity_text);
		m_customizer.m_edit_sensitivity_submenu.setText(new_sensitivity_text);
	}

    public void setEnhanceTextGraphicsContrast(boolean val)
    {
        // The static Bitmap flag and both menu check items are set together so the two menus stay
        // in step.
        Bitmap.setBoostSP2HFContrast(val);
        m_customizer.m_menuItem_EditEnhanceTextGraphicsContrast.setSelected(val);
        m_customizer.m_menuItem_OptionsEnhanceTextGraphicsContrast.setSelected(val);
        
    }

	public float m_sharpen_blur_amount = 3.0f;
	public int m_i_last_x;
    
}
