/*
 * Makes the removal of objects from the scene undoable, together with the cut buffer contents it
 * replaced and any grouping operations that went with it. Redo redoes the grouping operations,
 * takes the objects off the display list, puts the removed list into the cut buffer and drops the
 * objects from the controller's primary objects. Undo adds them back, undoes the grouping
 * operations, restores the earlier cut buffer and selects the objects again. Each path ends by
 * refreshing the selection views and repainting.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * Handles removing selected objects.
 *
 */
public class RemoveObjectsOperation extends AbstractOperation
{
  ss05_Controller         m_controller;
  AbstractOperation       this_composite_object_grouping_operation;
  DList                   m_composite_object_grouping_operations;
  DList                   m_object_list;
  /**
   * May be null, and then undo leaves the cut buffer holding what redo last put there.
   */
  DList                   m_previous_cut_buffer_contents;
 
  
  Enumeration             iterator;
  RufConcreteObject       rco;
  
  
  public RemoveObjectsOperation(DList object_list, DList previous_cut_buffer_contents, ss05_Controller controller)
  {
    m_object_list           = object_list;
    m_previous_cut_buffer_contents = previous_cut_buffer_contents;
    // With no grouping operation supplied, the list starts empty rather than null, so the grouping
    // loops simply run zero times.
    m_composite_object_grouping_operations   = new DList();
    m_controller            = controller;
    m_b_isAlive             = true;
    m_b_undoable            = true;
    m_b_redoable            = true;
  }
  
  
  public RemoveObjectsOperation(DList object_list, DList previous_cut_buffer_contents, AbstractOperation composite_object_grouping_operation, ss05_Controller controller)
  {
    m_object_list           = object_list;
    m_previous_cut_buffer_contents = previous_cut_buffer_contents;
    m_composite_object_grouping_operations   = new DList();
    m_composite_object_grouping_operations.add(composite_object_grouping_operation);
    m_controller            = controller;
    m_b_isAlive             = true;
    m_b_undoable            = true;
    m_b_redoable            = true;
  }
  
  
  public RemoveObjectsOperation(DList object_list, DList previous_cut_buffer_contents, DList composite_object_grouping_operations, ss05_Controller controller)
  {
    m_object_list           = object_list;
    m_previous_cut_buffer_contents = previous_cut_buffer_contents;
    m_composite_object_grouping_operations   = composite_object_grouping_operations;
    m_controller            = controller;
    m_b_isAlive             = true;
    m_b_undoable            = true;
    m_b_redoable            = true;
  }
  
  
  public void undoop()
  {
    DebugOutput.println("undoop called on RemoveObjectsOperation");
    
    DList disp_list = m_controller.getInteractionPane().getDisplayObjects();
    
    iterator = m_object_list.elements();
    
    // The objects return as primaries and are appended to the end of the display list before the
    // grouping operations are undone, which is the reverse of redo's order.
    m_controller.addPrimaryObjects(m_object_list);
    // The splice consumes the clone, which leaves m_object_list whole for the selection below and
    // for a later redo.
    disp_list.splice(disp_list.size(), (DList)m_object_list.clone()); 
 
    if (m_composite_object_grouping_operations != null)
      {
        iterator = m_composite_object_grouping_operations.elements();
        while (iterator.hasMoreElements())
          {
            this_composite_object_grouping_operation =  (AbstractOperation) iterator.nextElement();
            this_composite_object_grouping_operation.undoop();
          }
      }
    
    if (m_previous_cut_buffer_contents != null)
      m_controller.getInteractionPane().setCutBuffer(m_previous_cut_buffer_contents);

    m_controller.setSelectedObjects(m_object_list);
    m_controller.refreshSelectedObjectsViewObjects();
    m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
  }
  
  
  public void redoop()
  {
    DebugOutput.println("redoop called on RemoveObjectsOperation");
    
    InteractionPane interaction_pane = m_controller.getInteractionPane(); 
    
    if (m_composite_object_grouping_operations != null)
      {
        iterator = m_composite_object_grouping_operations.elements();
        while (iterator.hasMoreElements())
          {
            this_composite_object_grouping_operation = (AbstractOperation) iterator.nextElement();
            this_composite_object_grouping_operation.redoop();
          }
      }
    
    iterator = m_object_list.elements();
    while (iterator.hasMoreElements())
      {
        rco = (RufConcreteObject) iterator.nextElement();
        interaction_pane.removeDisplayObject(rco); 
      }
      // The cut buffer receives m_object_list itself, not a copy, so the cut buffer and this
      // operation share one list.
      interaction_pane.setCutBuffer(m_object_list);
      m_controller.removePrimaryObjects(m_object_list);
        
      // An empty list clears the selection, since the selected objects are now gone from the
      // scene.
      m_controller.setSelectedObjects(new DList());
      m_controller.refreshSelectedObjectsViewObjects();
      interaction_pane.repaintTheDisplayPanelYouTurkey();
      
  }
  
  
  public String getPresentationName() 
  {
    return "RemoveObjectOperation";
  }

}
