package com.cymelia.parc.pda.gui.customizer.gtlabeler.operation;

import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTObject;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AbstractOperation;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.geometry.BoundingBox;

import java.util.ArrayList;

/**
 * Records selected objects that have been removed from the primary objects, with the index each
 * had there (-1 when it was not a primary object). Undo puts them back at those indexes and
 * repaints them; redo removes them again and repaints their area.
 */
public class RemoveSelectedObjectsOperation extends AbstractOperation
{
  ArrayList<GTObject> m_objects;
  ArrayList<Integer> m_former_indices;
  GTL_Controller m_controller;

  /** The lists are copied, since the caller clears its selection list afterwards. */
  public RemoveSelectedObjectsOperation(ArrayList<GTObject> objects, GTL_Controller controller,
      ArrayList<Integer> formerIndices)
  {
    super();
    m_objects = new ArrayList<GTObject>(objects);
    m_former_indices = new ArrayList<Integer>(formerIndices);
    m_controller = controller;

    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }

  public void undoop()
  {
    DebugOutput.println("undoop called on RemoveSelectedObjectsOperation");
    // lowest index first, so each object goes back where it was
    ArrayList<Integer> order = new ArrayList<Integer>();
    for (int i = 0; i < m_objects.size(); i++)
      order.add(i);
    order.sort((a, b) -> Integer.compare(m_former_indices.get(a), m_former_indices.get(b)));
    for (int i : order)
    {
      int index = m_former_indices.get(i);
      if (index < 0)
        continue;
      if (index > m_controller.getPrimaryObjects().size())
        m_controller.addPrimaryObject(m_objects.get(i));
      else
        m_controller.addPrimaryObject(m_objects.get(i), index);
    }
    m_controller.updateCanvasBitmapObject(roi());
    m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
  }

  public void redoop()
  {
    DebugOutput.println("redoop called on RemoveSelectedObjectsOperation");
    for (GTObject gto : m_objects)
      m_controller.removePrimaryObject(gto);
    m_controller.updateCanvasBitmapObject(roi());
    m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
  }

  private BoundingBox roi()
  {
    return BoundingBox.unionObjectsBoundingBoxes(Util.arrayListToDList(m_objects));
  }

  public String getPresentationName()
  {
    return "RemoveSelectedObjectsOperation";
  }
}
