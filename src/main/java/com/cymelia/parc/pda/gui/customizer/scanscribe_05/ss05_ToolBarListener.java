/*
 * Routes toolbar buttons, combo boxes and menu commands to the controller and the interaction
 * pane, and keeps a two-item popup for moving between ScanScribe and InkScribe modes. The
 * constructor takes the controller from the pane and then builds the popup. actionPerformed first
 * matches the event source against the checkerboard and draw buttons. Otherwise it dispatches on
 * the action command string. Before that dispatch, every command except the two keystone commands
 * abandons keystone correction while the controller is editing the keystone polygon. Each
 * mode-switch item replaces the popup's pair with the opposite pair, so after a switch the menu
 * offers going back plus staying put.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Purpose: Handle  item presses and menu actions.
 */
public class ss05_ToolBarListener implements ActionListener
{
  /** The instance of InteractionPane we're working for. */
  public InteractionPane m_interactionPane;

  /** The instance of Controller we're working for. */
  public ss05_Controller m_controller;
  
  /**
   * Shown by the two mode-label commands; it holds one of two item pairs at a time, swapped by the
   * switch items' listeners.
   */
  public JPopupMenu m_ssis_popup_menu;
  
  /**
   * All four items are created once per popup build, but only two are added to the popup at any
   * moment.
   */
  JMenuItem m_popup_switch_to_scanscribe_mode;
  JMenuItem m_popup_switch_to_inkscribe_mode;
  JMenuItem m_popup_stay_in_scanscribe_mode;
  JMenuItem m_popup_stay_in_inkscribe_mode;

  /**
   * Create a listener for the specified instance of InteractionPane.
   */
  public ss05_ToolBarListener(InteractionPane interactionPane,
                              boolean b_initializing_in_inkscribe_mode)
  {
    m_interactionPane = interactionPane;
    // The cast needs the pane's controller to be an ss05_Controller. It is stored before the popup
    // is built because the item listeners call it.
    m_controller = (ss05_Controller) interactionPane.getController();
    initialize_ssis_popup_menu(b_initializing_in_inkscribe_mode);
  }

  /**
   * With true the popup starts as "Switch to ScanScribe Mode" plus "Stay in InkScribe Mode"; with
   * false it starts with the mirror pair. Calling this again replaces the popup and all four items
   * with new ones carrying new listeners.
   */
  public void initialize_ssis_popup_menu(boolean b_initializing_in_inkscribe_mode)
  {
    m_ssis_popup_menu = new JPopupMenu();
    m_popup_switch_to_scanscribe_mode = new JMenuItem("Switch to ScanScribe Mode");
    m_popup_stay_in_inkscribe_mode = new JMenuItem("Stay in InkScribe Mode");
    m_popup_switch_to_inkscribe_mode = new JMenuItem("Switch to InkScribe Mode");
    m_popup_stay_in_scanscribe_mode = new JMenuItem("Stay in ScanScribe Mode");
    
    if(b_initializing_in_inkscribe_mode)
    {
      m_ssis_popup_menu.add(m_popup_switch_to_scanscribe_mode);
      m_ssis_popup_menu.add(m_popup_stay_in_inkscribe_mode);      
    }
    else
    {
      m_ssis_popup_menu.add(m_popup_switch_to_inkscribe_mode);
      m_ssis_popup_menu.add(m_popup_stay_in_scanscribe_mode);      
    }
    
    // Engages ScanScribe, then removes this item and its companion stay item and adds the
    // InkScribe pair, so the next time the popup is shown it offers a return to InkScribe.
    m_popup_switch_to_scanscribe_mode.addActionListener
      (new ActionListener()
        {
	  public void actionPerformed (ActionEvent e) 
          {
	    DebugOutput.println("switch to scanscribe mode is pressed");
            m_controller.engageScanScribeMode();
            m_ssis_popup_menu.remove(m_popup_switch_to_scanscribe_mode);
            m_ssis_popup_menu.remove(m_popup_stay_in_inkscribe_mode);
            m_ssis_popup_menu.add(m_popup_switch_to_inkscribe_mode);
            m_ssis_popup_menu.add(m_popup_stay_in_scanscribe_mode); 
	  }
	}
       );
    
    // The stay items only log; neither the mode nor the popup contents change.
    m_popup_stay_in_inkscribe_mode.addActionListener
      (new ActionListener()
        {
	  public void actionPerformed (ActionEvent e) 
          {
	    DebugOutput.println("stay in inkscribe mode is pressed");
	  }
	}
       );
    
    // Mirror of the ScanScribe switch: engages InkScribe and puts the ScanScribe switch and
    // InkScribe stay items back into the popup.
    m_popup_switch_to_inkscribe_mode.addActionListener
      (new ActionListener()
        {
	  public void actionPerformed (ActionEvent e) 
          {
	    DebugOutput.println("switch to inkscribe mode is pressed");
            m_controller.engageInkScribeMode();
            m_ssis_popup_menu.remove(m_popup_switch_to_inkscribe_mode);
            m_ssis_popup_menu.remove(m_popup_stay_in_scanscribe_mode);
            m_ssis_popup_menu.add(m_popup_switch_to_scanscribe_mode);
            m_ssis_popup_menu.add(m_popup_stay_in_inkscribe_mode); 
	  }
	}
       );
    
    m_popup_stay_in_scanscribe_mode.addActionListener
      (new ActionListener()
        {
	  public void actionPerformed (ActionEvent e) 
          {
	    DebugOutput.println("stay in scanscribe mode is pressed");
	  }
	}
       );
  }

  /**
   * Button sources are compared by identity with the customizer's fields, and those branches
   * return at once, so the keystone-abandon check below never runs for them. Menu and combo
   * commands go through one else-if chain. The keystone-perform and mode-label commands are tested
   * by separate ifs after that chain.
   */
  public void actionPerformed(ActionEvent ev)
  {
    Object source = ev.getSource();
    // handle button presses
    if (source == m_controller.getCustomizer().m_checkerboard_button)
    {
      // The pane's flag is read back after toggling, so the Options menu check item follows
      // whatever state the pane actually reports.
      m_interactionPane.toggleCheckerboardBackground();
      if (m_interactionPane.getIsCheckerboardBackgroundEnabled() == true)
      {
        m_controller.getCustomizer().m_menuItem_OptionsCheckerboardBackground.setSelected(true);
      }
      else
      {
        m_controller.getCustomizer().m_menuItem_OptionsCheckerboardBackground.setSelected(false);
      }
      return;
    }
    else if (ev.getSource() == m_controller.getCustomizer().m_button_draw)
    {
      m_controller.enterFreeformDrawMode();
      return;
    }

    // handle menu items
    String action_command = ev.getActionCommand();
    // This also runs for a command that none of the branches below recognise, so any unknown
    // command still cancels an open keystone edit. The two keystone commands are excluded so that
    // their own branches can act on the polygon.
    if ((m_controller.getActionState() == ss05_Controller.sm_i_EDIT_KEYSTONE_POLYGON_STATE) &&
          (!action_command.equals("Perform keystone correction")) &&
          (!action_command.equals("Abandon keystone correction")))
    {
      // pressing some menu button other than keystone correction results in abandoning it
      m_controller.abandonKeystoneCorrection();
    }

    // For example, "2.5" parses to 2.5f and becomes the pane's zoom. Text that does not parse is
    // logged and the zoom is left alone. After a change, the pane's zoom parameters are copied to
    // the current window buffer so the two stay in step.
    if (action_command.equals("ZoomValue"))
    {
      // combo box for selecting other zoom factor
      JComboBox box = (JComboBox) ev.getSource();
      String str_factor = (String) box.getSelectedItem();
      Float aFloat = null;
      float f_zoomFactor = 1.0f;
      // With no selected item, the pane refreshes the box instead of changing the zoom.
      if (str_factor == null)
      {
        m_interactionPane.updateZoomBox();
        return;
      } // else
      try
      {
        aFloat = new Float(str_factor);
        f_zoomFactor = aFloat.floatValue();
      }
      catch (NumberFormatException e)
      {
        DebugOutput.println("Invalid Zoom level " + str_factor);
        return;
      }
      m_interactionPane.setZoom(f_zoomFactor);
      m_controller.m_current_window_buffer.setZoomParams(m_interactionPane.getZoomParams());
    }
    else if (action_command.equals("Repaint"))
    {
      m_interactionPane.repaint();
    }
    else if (action_command.equals("Clear"))
    {
      // The controller's primary and selected object lists are replaced with new empty lists
      // before the pane's display objects are cleared.
      m_controller.m_dl_primary_object_list = new DList();
      m_controller.m_dl_selected_objects_list = new DList();
      m_interactionPane.clearDisplayObjects();
      // If we were editing text the method above seems to miss
      // something. Perhaps the object is not ended. In any case
      // After a Clear, if we display objects, the textedit object
      // is drawn on top of everything.
    }
    else if (action_command.equals("Draw"))
    {
      m_controller.enterFreeformDrawMode();
    }
    else if (action_command.equals("Undo"))
    {
      // Fix to unexpected problems of having partial paths being processed at the time this
      // command is activated. Note this only works when in InkScribe mode.
      DebugOutput.println("Undo toolbar");
      // In InkScribe mode, pending ink paths are finished and selection indices reset before
      // undoing. ScanScribe mode goes straight to the undo manager.
      if (m_controller.m_ss_or_ink_mode == ss05_Controller.INKSCRIBE_GUI_MODE)
      {
        m_controller.ensureProcessingOfInkScribePathsIsComplete();
        m_controller.resetAllObjectsCurrentSelectionIndices();
      }
      // The same event, whose command is "Undo", is forwarded so that the edit manager's own
      // command dispatch handles it.
      m_controller.m_UndoEditAdmin_myEditManager.actionPerformed(ev);
    }
    else if (action_command.equals("Text"))
    {
      DebugOutput.println("toolbar Text button pressed");
      // Text acts as a toggle whose states depend on the mode. ScanScribe moves between
      // PLACE_TEXT_CURSOR and NOTHING, and InkScribe moves between TAP_FOR_TEXT_CURSOR and PEN_UP.
      // The button turns red while text placement is engaged and goes back to the menu background
      // colour when it is released.
      if(m_controller.m_ss_or_ink_mode == ss05_Controller.SCANSCRIBE_GUI_MODE)
      {
        if (m_controller.getActionState() == ss05_Controller.sm_i_PLACE_TEXT_CURSOR_STATE)
        {
          // disengage text entry
          m_controller.getCustomizer().m_button_text.setBackground(ss05_Customizer.m_menu_bg_color);
          m_controller.setActionState(ss05_Controller.sm_i_NOTHING_STATE);
        }
        else
        {
          m_controller.getCustomizer().m_button_text.setBackground(Color.red);
          // engage text entry
          m_controller.setActionState(ss05_Controller.sm_i_PLACE_TEXT_CURSOR_STATE);
        }
      }
      else // it is INK_SCRIBE_MODE
      {
        if (m_controller.getActionState() == ss05_Controller.sm_INKMODE_TAP_FOR_TEXT_CURSOR_STATE)
        {
          // disengage text entry
          m_controller.getCustomizer().m_button_text.setBackground(ss05_Customizer.m_menu_bg_color);
          m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
        }
        else
        {
          // Pending ink processing is completed and selection indices are reset before the pen
          // starts tapping for a text cursor.
          m_controller.ensureProcessingOfInkScribePathsIsComplete();
          m_controller.resetAllObjectsCurrentSelectionIndices();
          m_controller.getCustomizer().m_button_text.setBackground(Color.red);
          // engage text entry
          m_controller.setActionState(ss05_Controller.sm_INKMODE_TAP_FOR_TEXT_CURSOR_STATE);
        }
      }
    }
    else if (action_command.equals("ZoomToFit"))
    {
      // Fits the zoom to all display objects. The combo selection is then cleared to -1, since the
      // fitted factor need not match any listed value.
      m_interactionPane.setZoomToFit(m_interactionPane.getDisplayObjects());
      m_controller.m_customizer.m_box_zoom.setSelectedIndex(-1);
      m_controller.m_current_window_buffer.setZoomParams(m_interactionPane.getZoomParams());
    }
    else if (action_command.equals("ZoomRegion"))
    {
      // toggle the zoom region state
      if (m_controller.getActionState() == ss05_Controller.sm_i_MOUSE_DRAG_ZOOM_STATE)
      {
        // restore to action state before button was pressed
        m_controller.setActionState(m_controller.m_i_state_push);
      }
      else
      {
        // set state to monitor for left button down and up to determine zoom region
        m_controller.setActionState(ss05_Controller.sm_i_MOUSE_DRAG_ZOOM_STATE);
      }
    }
    else if (action_command.equals("FontFamily"))
    {
      // combo box for selecting font family
      JComboBox box = (JComboBox) ev.getSource();
      // The selected string goes to the controller unparsed; family validation, if any, is left to
      // it.
      String str_font_family = (String) box.getSelectedItem();
      m_controller.setOrChangeFontFamily(str_font_family);
    }
    else if (action_command.equals("FontSize"))
    {
      // combo box for selecting font size
      JComboBox box = (JComboBox) ev.getSource();
      String str_font_size = (String) box.getSelectedItem();
      // check if we are trying to set the font size to a blank last element of the combo box,
      // which gets selected when we are trying to select a text object that is not currently
      // selected - this gets called even though nothing changes
      if (str_font_size.equals(m_controller.m_customizer.m_str_blank_font_size))
      {
        return;
      }

      Integer anInt = null;
      // 14 is only an initial value. A parse failure returns before setOrChangeFontSize, so a font
      // size is applied only when parsing works; for example, "12" gives 12.
      int i_font_size = 14;
      try
      {
        anInt = new Integer(str_font_size);
        i_font_size = anInt.intValue();
      }
      catch (NumberFormatException e)
      {
        DebugOutput.println("Invalid font size " + str_font_size);
        return;
      }
      m_controller.setOrChangeFontSize(i_font_size);
    }
    else if (action_command.equals("FontColor"))
    {
      // combo box for selecting font color
      JComboBox box = (JComboBox) ev.getSource();
      String str_font_color = (String) box.getSelectedItem();
      m_controller.setOrChangeFontColor(str_font_color);
    }
    else if (action_command.equals("Enter Text"))
    {
      // A state mismatch here is only logged, and the text entry is still completed. The draw,
      // polygon and keystone branches below follow the same rule.
      if (m_controller.getActionState() != ss05_Controller.sm_i_TEXT_EDIT_STATE)
      {
        DebugOutput.println("Unusual, Enter Text button pressed but we're not in TEXT_ENTRY_STATE");
      }
      m_controller.textEntryCompleted(true);
    }
    else if (action_command.equals("Exit draw ink"))
    {
      if (m_controller.getActionState() != ss05_Controller.sm_i_MOUSE_DRAW_STATE)
      {
        DebugOutput.println("Unusual, Exit freeform draw  button pressed but we're not in MOUSE_DRAW_STATE");
      }
      m_controller.exitFreeformDrawMode();
    }
    else if (action_command.equals("Abandon polygon selection"))
    {
      if ((m_controller.getActionState() != ss05_Controller.sm_i_DRAG_SELECT_POLYGON_STATE) &&
            (m_controller.getActionState() != ss05_Controller.sm_i_EDIT_SELECTION_POLYGON_STATE))
      {
        DebugOutput.println("Unusual, Abandon select polygon  button pressed but we're not in "
            + "DRAG_SELECT_POLYGON_STATE or EDIT_SELECTION_POLYGON_STATE");
      }
      // Removes whichever of the controller's four drag shapes currently exist. The second
      // argument is true for the polygon and polyline and false for the rectangle and path.
      if (m_controller.m_drag_rectangle != null)
      {
        m_interactionPane.removeDisplayObject(m_controller.m_drag_rectangle, false);
      }
      if (m_controller.m_drag_path != null)
      {
        m_interactionPane.removeDisplayObject(m_controller.m_drag_path, false);
      }
      if (m_controller.m_drag_polygon != null)
      {
        m_interactionPane.removeDisplayObject(m_controller.m_drag_polygon, true);
      }
      if (m_controller.m_drag_polyline != null)
      {
        m_interactionPane.removeDisplayObject(m_controller.m_drag_polyline, true);
      }
      // It's possible that the state may have been DRAG_SELECT_POLYGON_STATE and
      // that the drag polygon may have had text in it and if so, not reset the
      // GUI fonts, so we do it here just in case.
      m_controller.restoreToolbarFontDefaults();
      // Resets the mouse listener's cycle and release modes so the next mouse press is not read as
      // part of the abandoned selection.
      m_controller.m_dpml.m_i_cycle_add_or_remove_selection = ss05_DisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
      m_controller.m_dpml.m_i_release_mode = ss05_DisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_STATE;

      // Drops the exit-polygon-selection button from the toolbar; revalidate relays out the
      // toolbar before the repaint.
      m_interactionPane.getToolbar().remove(m_controller.getCustomizer().m_button_toolbar_exitPolygonSelection);
      m_interactionPane.getToolbar().revalidate();
      m_interactionPane.repaint();    

      m_controller.setActionState(ss05_Controller.sm_i_NOTHING_STATE);
    }
    else if (action_command.equals("Abandon keystone correction"))
    {
      if (m_controller.getActionState() != ss05_Controller.sm_i_EDIT_KEYSTONE_POLYGON_STATE)
      {
        DebugOutput.println("Unusual, Abandon keystone correction  button pressed but we're not in "
            + "EDIT_KEYSTONE_POLYGON_STATE");
      }
      m_controller.abandonKeystoneCorrection();
    }
    // The action state is set to the mode's idle state before the correction and set again
    // afterwards. In ScanScribe mode, setMouseUpStateAfterOperation chooses the final state. If no
    // bitmap is waiting to be unwarped, the problem is logged and the correction is skipped, but
    // the state is still restored.
    if (action_command.equals("Perform keystone correction"))
    {
      if (m_controller.getActionState() != ss05_Controller.sm_i_EDIT_KEYSTONE_POLYGON_STATE)
      {
        DebugOutput.println("Unusual, Perform keystone correction  button pressed but we're not in "
            + "EDIT_KEYSTONE_POLYGON_STATE");
      }
      // do the keystone correction for m_bo_to_unwarp here
      if(m_controller.m_ss_or_ink_mode == ss05_Controller.SCANSCRIBE_GUI_MODE)
        m_controller.setActionState(ss05_Controller.sm_i_NOTHING_STATE);
      else // it is INK_SCRIBE_MODE
      {
        m_controller.ensureProcessingOfInkScribePathsIsComplete();
        m_controller.resetAllObjectsCurrentSelectionIndices();
        m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
      }
      if (m_controller.m_bo_to_unwarp == null)
      {
        DebugOutput.println("ss05_ToolbarListener problem: Perform keystone correction called but controller has null m_bo_to_unwarp");
      }
      else
      {
        // The correction returns a new BitmapObject, and both the source and the result are handed
        // to setStuffAfterKeystoneUnwarp.
        BitmapObject new_bo = m_controller.performKeystoneCorrection(m_controller.m_bo_to_unwarp);
        m_controller.setStuffAfterKeystoneUnwarp(m_controller.m_bo_to_unwarp, new_bo);
      }
      // restore the action state to what it was before entering keystone drawing
      if(m_controller.m_ss_or_ink_mode == ss05_Controller.SCANSCRIBE_GUI_MODE)
        m_controller.setMouseUpStateAfterOperation();
      else // it is INK_SCRIBE_MODE
        m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
    }
    
    // Both mode labels open the same popup. It is anchored to the component four parents above the
    // display panel, at offset 300,20 in that component's coordinates.
    if(action_command.equals(ss05_Customizer.m_scanscribe_mode_label))
    {
      m_ssis_popup_menu.show(m_interactionPane.getDisplayPanel().getParent().getParent().getParent().getParent(),
                             300, 20);
    }
    
    if(action_command.equals(ss05_Customizer.m_inkscribe_mode_label))
    {
      m_ssis_popup_menu.show(m_interactionPane.getDisplayPanel().getParent().getParent().getParent().getParent(),
                             300, 20);
    }
    
  }

  /**
   * Returns true whatever the event holds.
   */
  public boolean mouseEntered(MouseEvent ev){
    int aa = 34;
    int bb = aa+5;
    return true;
  }
}
