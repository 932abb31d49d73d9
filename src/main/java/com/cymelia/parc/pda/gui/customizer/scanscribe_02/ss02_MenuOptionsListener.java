/*
 * Carries Options-menu commands into the controller, matching each action command against fixed
 * label strings. Drag-selection commands pick one of three controller constants. Most checkbox
 * items copy their checked state into a matching public flag on the controller. The image-load
 * items also enable or disable the sensitivity submenu and the contrast item on the customizer.
 * Each handled branch returns at once, and a command matching no label does nothing.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Class: ss02_MenuOptionsListener.
 * Implements select operations from the top MenuBar.
 * File menu operations and Tablet pop-up menu operations
 * are implemented in other classes.
 */
public class ss02_MenuOptionsListener implements ActionListener {

  /* Reference to the Controller associated with this UI element */
  ss02_Controller m_controller;
  /**
   * Holds the checked state read in the most recent checkbox branch; every branch assigns it
   * before reading it, so no value carries over from one event to the next.
   */
  boolean b_checked;

  /**
   * CONSTRUCTOR
   *
   * @param controller ss02_Controller
   */
  public ss02_MenuOptionsListener(ss02_Controller controller) {
    m_controller = controller;
  }

  /**
   * Process an ActionEvent representing an operation selection
   */
  public void actionPerformed(ActionEvent ev) {
    // Matching is exact and case-sensitive, so the command strings given to the menu items must
    // equal these literals.
    String str_cmd = ev.getActionCommand();
    if (str_cmd.equals("Rectangle/Path")) {
      m_controller.setDragSelectionOption(ss02_Controller.sm_i_DRAG_RECTANGLE_PATH);
      return;
    }
    if (str_cmd.equals("Rectangle Only")) {
      m_controller.setDragSelectionOption(ss02_Controller.sm_i_DRAG_RECTANGLE_ONLY);
      return;
    }
    if (str_cmd.equals("Path Only")) {
      m_controller.setDragSelectionOption(ss02_Controller.sm_i_DRAG_PATH_ONLY);
      return;
    }
    if (str_cmd.equals("Basic Auto-Group")) {
      // The cast requires the event source to be a JCheckBoxMenuItem; any other source throws
      // ClassCastException here.
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      m_controller.m_b_basic_auto_group_mode = b_checked;
      return;
    }
    if (str_cmd.equals("Basic Auto-Ungroup")) {
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      m_controller.m_b_basic_auto_ungroup_mode = b_checked;
      return;
    }
    if (str_cmd.equals("Advanced Auto-Group/Ungroup")) {
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      m_controller.m_b_advanced_auto_group_ungroup_mode = b_checked;
      return;
    }
    if (str_cmd.equals("Immediate Rotate/Scale")) {
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      m_controller.m_b_immediate_rotate_scale = b_checked;
      return;
    }
    if (str_cmd.equals("Auto Font Size")) {
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      m_controller.m_b_auto_font_size_mode = b_checked;
      return;
    }
    if (str_cmd.equals("Automatic FG/BG Color Processing on Image Load")) {
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      m_controller.m_b_standardImageLoad = b_checked;
      // Checking sets both the standard-load and automatic-processing flags to true and enables
      // the sensitivity submenu and the contrast item; unchecking sets both flags to false and
      // disables those items.
      if (b_checked) {
        m_controller.m_b_automaticProcessingOnImageLoad = true;
        m_controller.getCustomizer().m_options_sensitivity_submenu.setEnabled(true);
        m_controller.getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(true);
      } else {
        m_controller.m_b_automaticProcessingOnImageLoad = false;
        m_controller.getCustomizer().m_options_sensitivity_submenu.setEnabled(false);
        m_controller.getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(false);
      }
      return;
    }
    if (str_cmd.equals("setBackgroundSensitivity")) {
      // The sensitivity value is taken from the clicked item's own label, not from its action
      // command, which is shared by every sensitivity choice.
      JCheckBoxMenuItem menu_item =  (JCheckBoxMenuItem)ev.getSource();
      DebugOutput.println("setting sensitivity to something!!!");
      String str_sensitivity = menu_item.getText();
      // The clicked item's check mark is cleared before the label is parsed, whether or not
      // parsing succeeds.
      menu_item.setSelected(false);
      Integer boxed_sensitivity = null;
      int sensitivity;
      try {
        // A label of "40" gives 40 and is passed to the controller; a label that is not an integer
        // is logged, and the method returns without changing the sensitivity.
        boxed_sensitivity = new Integer(str_sensitivity);
        sensitivity = boxed_sensitivity;
      } catch (NumberFormatException e) {
        DebugOutput.println("Invalid sensitivity " + str_sensitivity);
        return;
      }
      m_controller.setBackgroundSensitivity(sensitivity);
      return;
    }
    if (str_cmd.equals("enhanceTextGraphicsContrast")) {
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      m_controller.setEnhanceTextGraphicsContrast(b_checked);
      return;
    }
    if (str_cmd.equals("Photographic image load")) {
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      m_controller.m_b_photographicImageLoad = b_checked;
      // Checking photographic load unchecks the standard-load item, clears its flag and disables
      // its dependent items; unchecking only clears the photographic flag.
      if (b_checked) {
        m_controller.m_menuItem_OptionStandardImageLoad.setState(false);
        m_controller.m_b_standardImageLoad = false;
        m_controller.getCustomizer().m_options_sensitivity_submenu.setEnabled(false);
        m_controller.getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(false);
      }
      return;
    }
    if (str_cmd.equals("Figures on Load")) {
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      m_controller.m_b_maskOnLoad = b_checked;
      return;
    }
    if (str_cmd.equals("Structure on Load")) {
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      m_controller.m_b_structureOnLoad = b_checked;
      return;
    }
    if (str_cmd.equals("TabletPC Pen Sampling")) {
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      m_controller.m_b_TabletPCPen = b_checked;
      return;
    }
    if (str_cmd.equals("Ruler")) {
      b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
      // Rulers are added to or removed from the interaction pane to match the item's new checked
      // state.
      if (b_checked) {
        m_controller.m_interaction_pane.addRulers();
      } else {
        m_controller.m_interaction_pane.removeRulers();
      }
      return;
    }
  }
}
