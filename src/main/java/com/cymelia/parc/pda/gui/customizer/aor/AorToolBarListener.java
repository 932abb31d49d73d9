/*
 * Routes the AOR toolbar's button and zoom combo box actions by action command string. Zoom,
 * repaint, clear and fit go to the InteractionPane; draw modes, cost tally and polygon-selection
 * state go to the AorController taken from that pane. Any command that is not matched puts the
 * controller in its nothing mode.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class AorToolBarListener implements ActionListener {

  public InteractionPane   m_interactionPane;
  public AorController     m_controller;

  /**
   * The pattern keeps at most two fraction digits, and the Tally branch also forces at least one,
   * so 3 prints as "3.0" and 2.456 as "2.46".
   */
  DecimalFormat format = new DecimalFormat( "#0.##" );

  public AorToolBarListener(InteractionPane interactionPane) {
    m_interactionPane = interactionPane;
    // The cast throws ClassCastException if the pane's controller is not an AorController.
    m_controller      = (AorController) interactionPane.getController();
  }

  public void actionPerformed(ActionEvent ev) {

    if (ev.getActionCommand().equals("ZoomValue")) {
      String str_factor = (String) ((JComboBox) ev.getSource())
          .getSelectedItem();
      Float zoom_float = null;
      float f_zoomFactor = 1f;
      try {
        // "150" parses to 150.0. A non-numeric selection such as "abc" throws here, is logged, and
        // returns before setZoom, so the zoom is left unchanged.
        zoom_float = new Float(str_factor);
        f_zoomFactor = zoom_float.floatValue();
      } catch (NumberFormatException e) {
        DebugOutput.println("Invalid Zoom level " + str_factor);
        return;
      }
      m_interactionPane.setZoom(f_zoomFactor);
    }

    else if (ev.getActionCommand().equals("Repaint")) {
      m_interactionPane.repaint();
    }

    else if (ev.getActionCommand().equals("Clear")) {
      // New lists are assigned rather than the old ones emptied, so anything still holding the
      // previous list objects keeps seeing their contents.
      m_controller.m_dl_primary_object_list = new DList();
            m_controller.m_dl_selected_objects_list = new DList();
        m_interactionPane.clearDisplayObjects();
    }

    else if (ev.getActionCommand().equals("Draw")) {
      m_controller.enterFreeformDrawMode();
    }

    else if (ev.getActionCommand().equals("ZoomToFit")) {
      m_interactionPane.setZoomToFit(m_interactionPane.getDisplayObjects());
    }

    else if (ev.getActionCommand().equals("Tally")) {
    	
    	format.setMinimumFractionDigits(1);
    	
      // The first three entries are read below, so the returned array needs at least three
      // elements.
      float [] cost_ret = m_controller.tallyCosts();
        
      JTextField toolbar_tally_result_field = m_controller.getCustomizer().
        getToolbarTallyTextField();

      // For costs {1, 2.5, 0.333} this gives "cd:1.0  sr:2.5  sc:0.33  :3.83", where the last
      // field is the formatted sum of the three.
      String text_string = new String("cd:" + format.format(cost_ret[0]) + "  sr:" + format.format(cost_ret[1]) + "  sc:" + format.format(cost_ret[2]) + "  :" + format.format(cost_ret[0]+cost_ret[1]+cost_ret[2]));
      
      toolbar_tally_result_field.setText(text_string);
    }

    else if (ev.getActionCommand().equals("ZoomRegion")) {
      // zoom region mode
      m_controller.setActionMode(AorController.sm_i_MOUSE_DRAG_ZOOM_MODE);
    }

    else if (ev.getActionCommand().equals("Exit freeform draw")) {
      // 4 is the freeform draw mode
      if ( (m_controller.getActionMode() != AorController.sm_i_MOUSE_DRAW_MODE) ) {
        // This is only logged; exitFreeformDrawMode is called whatever the current mode is.
        DebugOutput.println("Unusual, Exit freeform draw " +
          " button pressed but we're not in MOUSE_DRAW_MODE");
      }
      m_controller.exitFreeformDrawMode();
    }

    else if (ev.getActionCommand().equals("Abandon polygon selection")) {
      // Each drag shape is removed only if present, because any of the four may be null.
      if (m_controller.m_drag_rectangle != null)
        m_interactionPane.removeDisplayObject
          (m_controller.m_drag_rectangle,false);
      if (m_controller.m_drag_path != null)
        m_interactionPane.removeDisplayObject
          (m_controller.m_drag_path,false);
      if (m_controller.m_drag_polygon != null)
        m_interactionPane.removeDisplayObject
          (m_controller.m_drag_polygon,true);
      if (m_controller.m_drag_polyline != null)
        m_interactionPane.removeDisplayObject
          (m_controller.m_drag_polyline,true);
      // Resets the mouse listener's selection cycle and release mode together, so neither keeps a
      // value from the abandoned selection.
      m_controller.m_dpml.m_i_cycle_add_or_remove_selection  = AorDisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
      m_controller.m_dpml.m_i_release_mode  = AorDisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_MODE;
      m_interactionPane.getToolbar().remove(
        m_controller.getCustomizer().m_button_toolbar_exitPolygonSelection);
      // Revalidate is needed after removing the button so the toolbar lays out again; repaint then
      // redraws the pane.
      m_interactionPane.getToolbar().revalidate();
      m_interactionPane.repaint();

      m_controller.setActionMode(AorController.sm_i_NOTHING_MODE);
    }

    else {
      m_controller.setActionMode(AorController.sm_i_NOTHING_MODE);
    }
  }

}
