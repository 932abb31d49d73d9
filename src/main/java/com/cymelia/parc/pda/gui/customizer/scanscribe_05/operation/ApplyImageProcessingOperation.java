/*
 * Makes an image processing step on one bitmap object undoable. Undo applies the other of the two
 * processing types through applyFGBGImageProcessing, and redo applies the recorded type. Each does
 * this after selecting the bitmap and rechecking edit menu enablement, and both then mark the
 * current window buffer dirty and repaint.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Handles Image Processing operations.
 *
 */
public class ApplyImageProcessingOperation extends AbstractOperation
{
  ss05_Controller       m_controller;
  int                   m_processing_type;
  BitmapObject          m_bo;
  
  public ApplyImageProcessingOperation(int processing_type, ss05_Controller controller)
  {
      m_processing_type = processing_type;
      m_controller            = controller;
      // The target bitmap is read from the controller at construction, so the operation must be
      // built while m_bo_to_process still names the processed bitmap.
      m_bo                    = m_controller.m_bo_to_process;
      m_b_isAlive             = true;
      m_b_undoable            = true;
      m_b_redoable            = true;
  }

  
  public void undoop()
  {
      DebugOutput.println("undoop called on ApplyImageProcessingOperation ");
     
      m_controller.addSelectedObject(m_bo);
      m_controller.checkStatusForEditMenuProcessingEnablement();
          
      // Type 0 is undone with type 1, and type 1 with type 0. For any other type no processing
      // runs, but the buffer is still marked dirty and repainted.
      if (m_processing_type == 0)
        m_controller.applyFGBGImageProcessing(1, false);
      else if (m_processing_type == 1)
        m_controller.applyFGBGImageProcessing(0, false);

      m_controller.m_current_window_buffer.setDirty(true);
      m_controller.m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  }
  
  
  public void redoop()
  {
      DebugOutput.println("redoop called on ApplyImageProcessingOperation ");
      DebugOutput.println ("selected_objects: " + m_controller.m_dl_selected_objects_list.size());
      
      m_controller.addSelectedObject(m_bo);
      m_controller.checkStatusForEditMenuProcessingEnablement();
 
      if (m_processing_type == 0)
        m_controller.applyFGBGImageProcessing(0, false);
      else if (m_processing_type == 1)
        m_controller.applyFGBGImageProcessing(1, false);

      m_controller.m_current_window_buffer.setDirty(true);
      m_controller.m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  }
  
  
  public String getPresentationName() 
  {
    return "ApplyImageProcessingOperation";
  }

}
