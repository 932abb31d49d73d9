/*
 * Records adding concrete objects to the interaction pane, optionally together with the
 * composite-object grouping operations made at the same time. Undo takes the objects off the
 * display and out of the controller's primary objects, undoes the grouping operations, clears the
 * selection and repaints. Redo runs the same steps in mirror order and reselects the added
 * objects. Both methods reach the pane through the controller held since construction.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class AddObjectsOperation extends AbstractOperation
{
  /**
   * m_composite_object_grouping_operations stays null for the first two constructors, and both
   * undo and redo test for null before walking it.
   */
  DList
  m_object_list,
  m_composite_object_grouping_operations;

  ss02_Controller m_controller;

  /**
   * Wraps a single object in a new one-element list, so the methods below only ever handle lists.
   */
  public AddObjectsOperation(RufConcreteObject rco,
			    ss02_Controller controller)
  {
    super();
    m_object_list = new DList();
    m_object_list.add(rco);
    m_composite_object_grouping_operations = null;
    m_controller = controller;

    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }
  


  public AddObjectsOperation(DList object_list,
			    ss02_Controller controller)
  {
    super();
    m_object_list = object_list;
    m_composite_object_grouping_operations = null;
    m_controller = controller;

    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }
  
  public AddObjectsOperation(DList object_list,
			     AbstractOperation composite_object_grouping_operation,
			     ss02_Controller controller)
  {
    super();
    m_object_list = object_list;
    m_composite_object_grouping_operations = new DList();
    m_composite_object_grouping_operations.add(composite_object_grouping_operation);
      
    m_controller = controller;

    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }


  public AddObjectsOperation(DList object_list,
			     DList composite_object_grouping_operations ,
			    ss02_Controller controller)
  {
    super();
    m_object_list = object_list;
    m_composite_object_grouping_operations = composite_object_grouping_operations;

    m_controller = controller;

    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }

  /**
   * Scratch variables shared by undoop and redoop; each loop reassigns them before use.
   */
  Enumeration iterator;
  AbstractOperation this_composite_object_grouping_operation;
  RufConcreteObject rco;
  public void undoop()
  {
    DebugOutput.println("undoop called on AddObjectsOperation");
    InteractionPane interaction_pane = m_controller.getInteractionPane();

 
    // remove each object from the display individually
    iterator = m_object_list.elements();
    while(iterator.hasMoreElements())
      {
	rco = (RufConcreteObject) iterator.nextElement();
	interaction_pane.removeDisplayObject(rco);
      }
    
    
    m_controller.removePrimaryObjects(m_object_list);

    // Grouping operations are undone after the objects leave the display, in list order, which is
    // the same order redo uses.
    if (m_composite_object_grouping_operations != null)
      {
	iterator = m_composite_object_grouping_operations.elements();
	while(iterator.hasMoreElements())
	  {
	    this_composite_object_grouping_operation = (AbstractOperation) iterator.nextElement();
	    this_composite_object_grouping_operation.undoop();	
	  }
      }
    
    // deselect everything
    m_controller.setSelectedObjects(new DList());
    m_controller.refreshSelectedObjectsViewObjects();

    interaction_pane.repaintTheDisplayPanelYouTurkey();
  }

  public void redoop()
  {
    DebugOutput.println("redoop called on AddObjectsOperation");
    DList disp_list = m_controller.getInteractionPane().getDisplayObjects();
    // Redo first replays the groupings and then re-adds the objects, the reverse of undo's
    // sequence.
    if (m_composite_object_grouping_operations != null)
      {
	iterator = m_composite_object_grouping_operations.elements();
	while(iterator.hasMoreElements())
	  {
	    this_composite_object_grouping_operation = (AbstractOperation) iterator.nextElement();
	    this_composite_object_grouping_operation.redoop();
	  }
      }
    
  
 
    // put a copy of these objects back into the displayList
    m_controller.addPrimaryObjects(m_object_list);
    // Appending a clone rather than m_object_list itself keeps the stored list out of the display
    // list's splice, so the same list is intact for the next undo.
    disp_list.splice(disp_list.size(),
		     (DList) m_object_list.clone());


    iterator = m_object_list.elements();
    // The re-added objects become the selection, whereas undo leaves the selection empty.
    m_controller.setSelectedObjects(m_object_list);
    m_controller.refreshSelectedObjectsViewObjects();

    m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
  }



  public String getPresentationName()
  {
    return(  "AddObjectsOperation");
  }

}
