/*
 * Records an image-processing step of type 0 or 1, applied through the controller's
 * applyFGBGImageProcessing. Redo reapplies the recorded type and undo applies the other one.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.util.DebugOutput;

public class ApplyImageProcessingOperation extends AbstractOperation
{
  int m_processing_type;
  ss02_Controller m_controller;
  
  public ApplyImageProcessingOperation(int processing_type,ss02_Controller controller)
  {
    super();
    m_processing_type  = processing_type;
    m_controller = controller;
    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }

  public void undoop()
  {
     DebugOutput.println("undoop called on ApplyImageProcessingOperation ");
     //undo processing type  must be the opposite..
     if (m_processing_type == 0)
       {
	 m_controller.applyFGBGImageProcessing(1,false);
       }
     else if (m_processing_type == 1)
       {
	 m_controller.applyFGBGImageProcessing(0,false);
       }
  }

  public void redoop()
  {
     DebugOutput.println("redoop called on ApplyImageProcessingOperation ");
     if (m_processing_type == 0)
	 m_controller.applyFGBGImageProcessing(0,false);
       else if (m_processing_type == 1)
	 m_controller.applyFGBGImageProcessing(1,false);
   }


  public String getPresentationName()
  {
    return(  "ApplyImageProcessingOperation");
  }

}
