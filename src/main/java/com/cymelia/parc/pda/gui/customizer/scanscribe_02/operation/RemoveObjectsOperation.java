/*
 * Records deleting concrete objects as a cut. Redo takes them off the display and out of the
 * controller's primary objects, places them in the interaction pane's cut buffer and clears the
 * selection. Undo puts them back, restores the cut buffer that was in place before, and reselects
 * them. Optional composite-object grouping operations made with the deletion are redone before the
 * objects leave and undone after they return.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class RemoveObjectsOperation extends AbstractOperation
{
  DList 
   m_object_list,
   m_previous_cut_buffer_contents,
   m_composite_object_grouping_operations;
  AbstractOperation this_composite_object_grouping_operation;

  ss02_Controller m_controller;

  

  /**
   * This form starts with an empty grouping list rather than null, so the loops in both methods
   * run but do nothing.
   */
  public RemoveObjectsOperation(DList object_list,
			       DList previous_cut_buffer_contents,
			       ss02_Controller controller)
  {
    super();
    m_object_list = object_list; 
    m_previous_cut_buffer_contents = previous_cut_buffer_contents;
    m_composite_object_grouping_operations = new DList();
    m_controller = controller;
    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }
  

  public RemoveObjectsOperation(
			       DList object_list,
			       DList previous_cut_buffer_contents,
			       AbstractOperation composite_object_grouping_operation,
			      
			       ss02_Controller controller)
  {
    super();
    m_object_list = object_list; 
    m_previous_cut_buffer_contents = previous_cut_buffer_contents;
    m_composite_object_grouping_operations = new DList();
    m_composite_object_grouping_operations.add(composite_object_grouping_operation);
    m_controller = controller;
    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }
 /**
  * Here the caller's list is stored as given and may be null, which both methods check.
  */
 public RemoveObjectsOperation(
			       DList object_list,
			       DList previous_cut_buffer_contents,
			       DList composite_object_grouping_operations ,
			    
			       ss02_Controller controller)
  {
    super();
    m_object_list = object_list; 
    m_previous_cut_buffer_contents = previous_cut_buffer_contents;
    m_composite_object_grouping_operations = composite_object_grouping_operations;
    m_controller = controller;
    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }
 
  /**
   * Scratch variables shared by both methods and reassigned before each loop.
   */
  Enumeration iterator;
  RufConcreteObject rco;
  public void undoop()
  {
    DebugOutput.println("undoop called on RemoveObjectsOperation");
    // put the objects back on the main displayList
    DList disp_list = m_controller.getInteractionPane().getDisplayObjects();

    iterator = m_object_list.elements();
    
    m_controller.addPrimaryObjects(m_object_list);
    // Objects are appended at the end of the display list, not at their former positions; the
    // clone keeps m_object_list itself out of the splice.
    disp_list.splice(disp_list.size(),
		     (DList) m_object_list.clone());
	
   
 


    // Grouping operations are undone in list order, after the objects are back in place.
    if (m_composite_object_grouping_operations != null)
      {
	iterator = m_composite_object_grouping_operations.elements();
	while(iterator.hasMoreElements())
	  {
	    this_composite_object_grouping_operation = (AbstractOperation) iterator.nextElement();
	    this_composite_object_grouping_operation.undoop();
	  }
      }

    // With a null previous buffer, the cut buffer is left as it is.
    if (m_previous_cut_buffer_contents != null)
      {
	// restore the previous cut buffer contents
	m_controller.getInteractionPane().setCutBuffer(m_previous_cut_buffer_contents);
      }

    m_controller.setSelectedObjects(m_object_list);
    m_controller.refreshSelectedObjectsViewObjects();
    m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
  }
 
  public void redoop()
  {
    DebugOutput.println("redoop called on RemoveObjectsOperation");
    // this is just the inverse of the undo

    InteractionPane interaction_pane = m_controller.getInteractionPane();
   


    if (m_composite_object_grouping_operations != null)
      {
	iterator = m_composite_object_grouping_operations.elements();
	while(iterator.hasMoreElements())
	  {
	    this_composite_object_grouping_operation = (AbstractOperation) iterator.nextElement();
	    this_composite_object_grouping_operation.redoop();
	  }
      }
  
    // remove each object from the display individually

    iterator = m_object_list.elements();
    while(iterator.hasMoreElements())
      {
	rco = (RufConcreteObject) iterator.nextElement();
	interaction_pane.removeDisplayObject(rco);
      }

    // The cut buffer is given m_object_list itself, the same list that undo later re-adds and
    // selects.
    interaction_pane.setCutBuffer(m_object_list);

    // Display removal happens object by object before the controller drops them as primary objects
    // in one call.
    m_controller.removePrimaryObjects(m_object_list);
   
    m_controller.setSelectedObjects(new DList());
    m_controller.refreshSelectedObjectsViewObjects();
    interaction_pane.repaintTheDisplayPanelYouTurkey();

  }

  public String getPresentationName()
  {
    return(  "RemoveObjectOperation");
  }

}
