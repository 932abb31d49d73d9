/*
 * Runs toolbar commands against an interaction pane and the controller that the constructor takes
 * from that pane. Zoom commands change the pane's zoom and then copy the pane's zoom parameters
 * into the current window buffer. Font combos forward their selection, and font size is parsed to
 * an int first. Mode buttons switch the controller's action mode. Abandoning a polygon selection
 * removes the temporary drag shapes, resets mouse-listener state and takes the cancel button off
 * the toolbar. A command that matches no branch does nothing.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Class: ss02_ToolBarListener
 * Implements select routines from the Toolbar.
 */

public class ss02_ToolBarListener
  implements ActionListener {

  /* Reference the GUI element associated with this UI routine  */
  public InteractionPane m_interactionPane;
  /* Reference the Controller  associated with this UI routine  */
  public ss02_Controller m_controller;

  /**
   * CONSTRUCTOR
   *
   * @param interactionPane com.cymelia.parc.pda.gui.InteractionPane
   */
  public ss02_ToolBarListener(InteractionPane interactionPane) {
    m_interactionPane = interactionPane;
    // The pane's controller must be an ss02_Controller; any other type makes the constructor throw
    // ClassCastException.
    m_controller = (ss02_Controller) interactionPane.getController();
  }

  /**
   * Process an ActionEvent representing an operation selection
   */
  public void actionPerformed(ActionEvent ev) {
        if (ev.getActionCommand().equals("ZoomValue"))
        {
            // getSelectedItem returns null when the combo box has no selection. In that case the
            // pane refreshes the zoom box and the zoom is left unchanged.
            String str_factor = (String)((JComboBox)(ev.getSource())).getSelectedItem();
            Float boxed_zoom_factor = null;
            if (str_factor == null) {
                m_interactionPane.updateZoomBox();
                return;
            }
            float f_zoomFactor;
            try {
              // A selection of "150" becomes 150.0f. Text that Float cannot parse is logged and
              // the method returns, leaving zoom and window buffer untouched.
              boxed_zoom_factor = new Float(str_factor);
              f_zoomFactor = boxed_zoom_factor;
            } catch (NumberFormatException e) {
                DebugOutput.println("Invalid Zoom level " + str_factor);
                return;
            }
            m_interactionPane.setZoom(f_zoomFactor);
            // The pane's zoom parameters are copied into the current window buffer so that the
            // buffer keeps this view.
            m_controller.m_current_window_buffer.setZoomParams
              (m_interactionPane.getZoomParams());
            return;
            
        }
        else if (ev.getActionCommand().equals("Repaint"))
        {
            m_interactionPane.repaint();
            return;
        }
        else if (ev.getActionCommand().equals("Clear"))
        {
            // Both controller lists are replaced with new empty DLists rather than emptied in
            // place. Then the pane's display objects are cleared.
            m_controller.m_dl_primary_object_list = new DList();
            m_controller.m_dl_selected_objects_list = new DList();
            m_interactionPane.clearDisplayObjects();
            return;
        }
        else if (ev.getActionCommand().equals("Draw"))
        {
            m_controller.enterFreeformDrawMode();
            return;
        }
        else if (ev.getActionCommand().equals("Text"))
        {
            String str_text_entry_instructions = 
              new String("To enter text, simply position the mouse and start typing.\nHit the \"End\" or \"Insert\" key, or click the \"Enter Text\" button to enter the text\nTo replace handwritten text with typed text, select it, and start typing.\nHitting \"End\" or \"Insert\" will replace the rough material with your typed text\nTo re-edit typed text you've already entered, select it, and start typing");
            // showMessageDialog blocks until the user dismisses the dialog, which is centred on
            // the interaction pane.
            JOptionPane.showMessageDialog(m_interactionPane, str_text_entry_instructions);
            return;
        }
        else if (ev.getActionCommand().equals("ZoomToFit"))
        {
            // The zoom is fitted to every display object on the pane. The combo box selection is
            // then cleared so it no longer shows a fixed zoom value.
            m_interactionPane.setZoomToFit(m_interactionPane.getDisplayObjects());

            // clear the selection shown in the zoom combo box
            m_controller.m_customizer.m_box_zoom.setSelectedIndex(-1);

            // Logs the combo box's selected index, which is -1 after the clear above.
            DebugOutput.println(" selected index is " +  
                           m_controller.m_customizer.m_box_zoom.getSelectedIndex());
            m_controller.m_current_window_buffer.setZoomParams
              (m_interactionPane.getZoomParams());

            return;
        }
        else if (ev.getActionCommand().equals("ZoomRegion"))
        {
            // Repeated presses cycle through modes. From any other mode, for example NOTHING, the
            // first press gives MOUSE_DRAG_ZOOM, the second MOUSE_DRAG_PERSISTENT_ZOOM, and the
            // third whatever mode m_i_mode_push holds.
            if (m_controller.getActionMode() == ss02_Controller.sm_i_MOUSE_DRAG_ZOOM_MODE) {
              m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE);
            }
            else if (m_controller.getActionMode() == ss02_Controller.sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE) {
              m_controller.setActionMode(m_controller.m_i_mode_push);
            }
            else {
              m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_DRAG_ZOOM_MODE);
            }
            return;
        }
        else if (ev.getActionCommand().equals("FontFamily"))
        {
            String str_font_family = 
              (String)((JComboBox)(ev.getSource())).getSelectedItem();
            // The family name is passed on exactly as selected, without any check.
            m_controller.setOrChangeFontFamily(str_font_family);
            return;
        }
        else if (ev.getActionCommand().equals("FontSize"))
        {
            String str_font_size = 
              (String)((JComboBox)(ev.getSource())).getSelectedItem();
            Integer boxed_font_size = null;
            int i_font_size;
            try {
                // "12" becomes 12. A non-integer entry is logged, and the method returns without
                // changing the font size.
                boxed_font_size = new Integer(str_font_size);
                i_font_size = boxed_font_size;
            } catch (NumberFormatException e) {
                DebugOutput.println("Invalid font size " + str_font_size);
                return;
            }
            m_controller.setOrChangeFontSize(i_font_size);
            return;
        }
        else if (ev.getActionCommand().equals("FontColor"))
        {
            String str_font_color = 
              (String)((JComboBox)(ev.getSource())).getSelectedItem();
            m_controller.setOrChangeFontColor(str_font_color);            
            return;
        }
        else if (ev.getActionCommand().equals("Enter Text"))
        {
            // The mode check only logs a message; text entry is completed whatever the current
            // mode.
            if (m_controller.getActionMode() != ss02_Controller.sm_i_TEXT_EDIT_MODE) {
              DebugOutput.println("Unusual, Enter Text button pressed but we're not in TEXT_ENTRY_MODE");
            }
            m_controller.textEntryCompleted(true);
            return;
        }
        else if (ev.getActionCommand().equals("Exit freeform draw"))
        {
            // As with Enter Text, a mismatched mode is only logged, and draw mode is exited
            // anyway.
            if (m_controller.getActionMode() != ss02_Controller.sm_i_MOUSE_DRAW_MODE) {
              DebugOutput.println("Unusual, Exit freeform draw  button pressed but we're not in MOUSE_DRAW_MODE");
            }
            m_controller.exitFreeformDrawMode();
            return;
        }
        else if (ev.getActionCommand().equals("Abandon polygon selection"))
        {
            // An unexpected mode is only logged; cleanup below runs in every case.
            if ((m_controller.getActionMode() != ss02_Controller.sm_i_DRAG_SELECT_POLYGON_MODE) 
                && 
                m_controller.getActionMode() != ss02_Controller.sm_i_EDIT_SELECTION_POLYGON_MODE) 
            {
              DebugOutput.println("Unusual, Abandon select polygon  button pressed but we're not in DRAG_SELECT_POLYGON_MODE or EDIT_SELECTION_POLYGON_MODE");
            }
            // remove rectangle and polygon
          if (m_controller.m_drag_rectangle != null) {
            // Each temporary drag shape is removed only if the controller currently holds one.
            m_interactionPane.removeDisplayObject(m_controller.m_drag_rectangle,false);
          }
          if (m_controller.m_drag_path != null) {
            m_interactionPane.removeDisplayObject(m_controller.m_drag_path,false);
          }
          if (m_controller.m_drag_polygon != null) {
            m_interactionPane.removeDisplayObject(m_controller.m_drag_polygon,true);
          }
          if (m_controller.m_drag_polyline != null) {
            m_interactionPane.removeDisplayObject(m_controller.m_drag_polyline,true);
          }
          m_controller.restoreToolbarFontDefaults();
          // Resets the mouse listener's cycle and release fields to their neutral constants.
          m_controller.m_dpml.m_i_cycle_add_or_remove_selection = ss02_DisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
          m_controller.m_dpml.m_i_release_mode = ss02_DisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_MODE;
          // remove the cancel button
          m_interactionPane.getToolbar().remove
            (m_controller.getCustomizer().m_button_toolbar_exitPolygonSelection);
          // Swing needs revalidate after a component is removed so that the toolbar lays out again
          // without the button.
          m_interactionPane.getToolbar().revalidate();
          m_interactionPane.repaint();
          // The controller returns to NOTHING mode after the shapes and the button are gone.
          m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
          return;
    }
        else if (ev.getActionCommand().equals("Abandon keystone correction"))
        {
            if (m_controller.getActionMode() != ss02_Controller.sm_i_EDIT_KEYSTONE_POLYGON_MODE) 
            {
              DebugOutput.println("Unusual, Abandon keystone correction  button pressed but we're not in EDIT_KEYSTONE_POLYGON_MODE");
            }
          // This branch has no return, so control goes on to the keystone-correction test below.
          // That test does not match this command, so the method ends.
          m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
        }
        if (ev.getActionCommand().equals("Perform keystone correction"))
        {
            if (m_controller.getActionMode() != ss02_Controller.sm_i_EDIT_KEYSTONE_POLYGON_MODE) 
            {
              DebugOutput.println("Unusual, Perform keystone correction  button pressed but we're not in EDIT_KEYSTONE_POLYGON_MODE");
            }
            // The mode is reset to NOTHING before performKeystoneCorrection is called.
            m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
            m_controller.performKeystoneCorrection();
          return;
        }
    }
}
