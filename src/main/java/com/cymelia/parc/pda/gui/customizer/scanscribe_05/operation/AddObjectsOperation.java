/*
 * Makes the addition of primary objects to the scene undoable, optionally together with the
 * composite grouping operations that came with it. Undo takes each object off the interaction
 * pane's display list and out of the controller's primary objects, then undoes the grouping
 * operations and clears the selection. Redo first redoes the grouping operations, then puts the
 * objects back as primaries, appends them to the display list and selects them. Each path ends by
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
 * Handles adding primary objects.
 *
 */
public class AddObjectsOperation extends AbstractOperation
{
  ss05_Controller         m_controller;
  AbstractOperation       this_composite_object_grouping_operation;
 
  /**
   * Null when no grouping operation was supplied, and undo and redo then skip the grouping step.
   */
  DList                   m_composite_object_grouping_operations;
  /**
   * The list constructors keep the caller's list as given, so later changes to that list change
   * what undo and redo act on.
   */
  DList                   m_object_list;
    
  /**
   * Shared by undoop and redoop, and each of them reassigns it before walking a list.
   */
  Enumeration             iterator;
  RufConcreteObject       rco;

  
  /**
   * For adding one component.
   * @param rco
   * @param controller
   */
  public AddObjectsOperation(RufConcreteObject rco, ss05_Controller controller)
  {
      // A single object is wrapped in a fresh one-element list, so undo and redo treat the single
      // and many-object cases the same way.
      m_object_list           = new DList();
      m_object_list.add(rco);
      m_composite_object_grouping_operations   = null;
      m_controller            = controller;
      m_b_isAlive             = true;
      m_b_undoable            = true;
      m_b_redoable            = true;
  }
 
 
  /**
  * For adding many components.
  * @param object_list
  * @param controller
  */
 public AddObjectsOperation(DList object_list, ss05_Controller controller)
 {
     m_object_list           = object_list;
     m_composite_object_grouping_operations   = null;
     m_controller            = controller;
     m_b_isAlive             = true;
     m_b_undoable            = true;
     m_b_redoable            = true;
 }
 
   
 /**
  * For adding many components together with a single grouping operation.
  * @param object_list
  * @param composite_object_grouping_operation
  * @param controller
  */
 public AddObjectsOperation(DList object_list, AbstractOperation composite_object_grouping_operation, ss05_Controller controller)
 {
     m_object_list           = object_list;
     // The single grouping operation goes into a new list, so undo and redo iterate it just as
     // they do for the list-taking constructor.
     m_composite_object_grouping_operations   = new DList();
     m_composite_object_grouping_operations.add(composite_object_grouping_operation);
     m_controller            = controller;
     m_b_isAlive             = true;
     m_b_undoable            = true;
     m_b_redoable            = true;
 }

  
/**
 * For adding many components together with a list of grouping operations.
 * @param object_list
 * @param composite_object_grouping_operations
 * @param controller
 */
public AddObjectsOperation(DList object_list, DList composite_object_grouping_operations, ss05_Controller controller)
{
    m_object_list           = object_list;
    m_composite_object_grouping_operations   = composite_object_grouping_operations;
    m_controller            = controller;
    m_b_isAlive             = true;
    m_b_undoable            = true;
    m_b_redoable            = true;
}

  
  public void undoop()
  {
    DebugOutput.println("undoop called on AddObjectsOperation");
    
    InteractionPane  interaction_pane = m_controller.getInteractionPane();   
 
    iterator = m_object_list.elements();
    while (iterator.hasMoreElements())
    {
      rco = (RufConcreteObject) iterator.nextElement();
      interaction_pane.removeDisplayObject(rco);
    }

    // Display removal happens per object above, while the primary objects are updated in one call
    // with the whole list.
    m_controller.removePrimaryObjects(m_object_list);
      
    // Grouping operations are undone after the objects leave the scene, in list order, by calling
    // undoop directly. The base undo() only forwards to undoop, so this has the same effect.
    if (m_composite_object_grouping_operations != null)
      {
        iterator = m_composite_object_grouping_operations.elements();
        while (iterator.hasMoreElements())
          {
            this_composite_object_grouping_operation =  (AbstractOperation) iterator.nextElement();
            this_composite_object_grouping_operation.undoop();
          }
      }     

    // A new empty list clears the selection so that no removed object stays selected.
    m_controller.setSelectedObjects(new DList());
    m_controller.refreshSelectedObjectsViewObjects();
    interaction_pane.repaintTheDisplayPanelYouTurkey();
  }
  
  
  public void  redoop()
  {
      DebugOutput.println("redoop called on AddObjectsOperation");
      DList disp_list = m_controller.getInteractionPane().getDisplayObjects();
    
      // Grouping is redone before the objects return, which is the reverse of the order undo uses.
      if (m_composite_object_grouping_operations != null)
      {
        iterator = m_composite_object_grouping_operations.elements();
        while (iterator.hasMoreElements())
          {
            this_composite_object_grouping_operation = (AbstractOperation) iterator.nextElement();
            this_composite_object_grouping_operation.redoop();
          }
      }     
      m_controller.addPrimaryObjects(m_object_list);
      // splice moves elements out of the list it is given, so a clone is passed to keep
      // m_object_list intact. The objects go in at the end of the display list.
      disp_list.splice(disp_list.size(), (DList)m_object_list.clone()); 

      iterator = m_object_list.elements();
      // The selection is set to m_object_list itself, so the re-added objects come back selected.
      m_controller.setSelectedObjects(m_object_list);
      m_controller.refreshSelectedObjectsViewObjects();
      
      // Restore the action state that fits the current mode.
      if (m_controller.getScanScribeOrInkScribeMode() == ss05_Controller.SCANSCRIBE_GUI_MODE)
        m_controller.setActionState(ss05_Controller.sm_i_SOMETHING_SELECTED_STATE);
      else if (m_controller.getScanScribeOrInkScribeMode() == ss05_Controller.INKSCRIBE_GUI_MODE) 
          m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
     
      m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
  }
  
  
  public String getPresentationName() 
  {
    return "AddObjectsOperation";
  }

}
