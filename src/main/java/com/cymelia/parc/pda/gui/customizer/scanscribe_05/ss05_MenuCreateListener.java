/*
 * Maps a create-menu command string onto controller settings. Each recognized label sets an action
 * state, and the shape entries also set a draw mode. The mouse listeners then act on those
 * settings: in the draw state, for example, drags extend the controller's drag path.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// This class responds to selections on the panel's create menu

public class ss05_MenuCreateListener implements ActionListener {
   /**
    * Set once by the constructor. Every command writes its result into this controller, and this
    * class keeps no other state.
    */
   public ss05_Controller m_controller;
   public ss05_MenuCreateListener(ss05_Controller controller) {
	  m_controller = controller;
   }

   /**
    * Matches the exact, case-sensitive menu labels. The click shapes share action state 4 and
    * differ only in draw mode (0, 1, 2, 4, 5). An unmatched command is only logged and changes no
    * state.
    */
   public void actionPerformed(ActionEvent ev) {
      final String str_command = ev.getActionCommand();
      if (str_command.equals("Text")) {
         m_controller.setActionState(ss05_Controller.sm_i_TEXT_EDIT_STATE);
         // The state is set before this call, so editOrInsertText runs with the text edit state
         // already in place.
         m_controller.editOrInsertText();
      }else if (str_command.equals("Line (Click)")) {
         // In this state the motion listener extends the drag path and repaints the drag extent on
         // each drag event.
         m_controller.setActionState(ss05_Controller.sm_i_MOUSE_DRAW_STATE);
         m_controller.setDrawWhatMode(ss05_Controller.sm_i_MOUSE_CLICK_DRAW_LINE);
      }else if (str_command.equals("Polyline (Click)")) {
         m_controller.setActionState(ss05_Controller.sm_i_MOUSE_DRAW_STATE);
         m_controller.setDrawWhatMode(ss05_Controller.sm_i_MOUSE_CLICK_DRAW_POLYLINE);
      }else if (str_command.equals("Polygon (Click)")) {
         m_controller.setActionState(ss05_Controller.sm_i_MOUSE_DRAW_STATE);
         m_controller.setDrawWhatMode(ss05_Controller.sm_i_MOUSE_CLICK_DRAW_POLYGON);
      }else if (str_command.equals("Freeform Draw")) {
         // No state is set here; entering this mode is left entirely to enterFreeformDrawMode.
         m_controller.enterFreeformDrawMode();
      }else if (str_command.equals("Rectangle")) {
         m_controller.setActionState(ss05_Controller.sm_i_MOUSE_DRAW_STATE);
         m_controller.setDrawWhatMode(ss05_Controller.sm_i_MOUSE_DRAG_DRAW_RECTANGLE);
      }else if (str_command.equals("Oval")) {
         m_controller.setActionState(ss05_Controller.sm_i_MOUSE_DRAW_STATE);
         m_controller.setDrawWhatMode(ss05_Controller.sm_i_MOUSE_DRAG_DRAW_OVAL);
      }else{
         DebugOutput.println("Unknown creation value");
      }
   }

}
