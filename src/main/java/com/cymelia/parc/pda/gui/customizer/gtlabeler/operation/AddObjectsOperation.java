package com.cymelia.parc.pda.gui.customizer.gtlabeler.operation;

import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AbstractOperation;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Records a labeled object that has been added to the primary objects and painted into the
 * canvas. Undo takes it out and repaints its area from the objects that remain; redo puts it
 * back at its index (-1: at the end) and paints it again.
 */
public class AddObjectsOperation extends AbstractOperation
{
  RufConcreteObject m_object;
  GTL_Controller m_controller;
  int m_index;

  public AddObjectsOperation(RufConcreteObject rco, GTL_Controller controller, int index)
  {
    super();
    m_object = rco;
    m_controller = controller;
    m_index = index;

    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }

  public void undoop()
  {
    DebugOutput.println("undoop called on AddObjectsOperation");
    m_controller.removePrimaryObject(m_object);
    m_controller.getInteractionPane().removeDisplayObject(m_object);
    m_controller.updateCanvasBitmapObject(m_object.getBBox());
    m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
  }

  public void redoop()
  {
    DebugOutput.println("redoop called on AddObjectsOperation");
    if (m_index < 0 || m_index > m_controller.getPrimaryObjects().size())
      m_controller.addPrimaryObject(m_object);
    else
      m_controller.addPrimaryObject(m_object, m_index);
    m_controller.updateCanvasBitmapObject((BitmapObject) m_object);
    m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
  }

  public String getPresentationName()
  {
    return "AddObjectsOperation";
  }
}
