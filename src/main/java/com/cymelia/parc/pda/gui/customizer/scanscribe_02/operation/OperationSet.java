/*
 * Groups several operations into one undo step. Redo replays the nested operations front to back
 * and undo walks them back to front, calling each one's undoop or redoop directly. A null list
 * makes both methods do nothing.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class OperationSet extends AbstractOperation
{
  DList
  m_composite_object_grouping_operations;
  /**
   * Holds the operation being processed and is overwritten on every pass of either loop.
   */
  AbstractOperation this_composite_object_grouping_operation ;
  ss02_Controller m_controller;
  
  public OperationSet(DList composite_object_grouping_operations,
		      ss02_Controller controller)
  {
    super();
    m_composite_object_grouping_operations = composite_object_grouping_operations;
    m_controller = controller;
    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }

  /**
   * Scratch enumeration reused by redoop.
   */
  Enumeration iterator;
  /**
   * Nested operations are undone in reverse list order, the opposite of the order redo uses.
   */
  public void undoop()
  {
    DebugOutput.println("undoop called on OperationSet");

    if (m_composite_object_grouping_operations != null)
      {
	// Indexing from size - 1 down to 0 gives the reverse walk; with three operations A, B, C, redo
	// runs A, B, C and undo runs C, B, A.
	for (int i = m_composite_object_grouping_operations.size() - 1; i >= 0; i--)
	  {
	    this_composite_object_grouping_operation = (AbstractOperation) m_composite_object_grouping_operations.at(i);
	    this_composite_object_grouping_operation.undoop();	
	  }
      }
  }

  public void redoop()
  {
    DebugOutput.println("redoop called on OperationSet");
    if (m_composite_object_grouping_operations != null)
      {
	iterator = m_composite_object_grouping_operations.elements();
	while(iterator.hasMoreElements())
	  {
	    this_composite_object_grouping_operation = (AbstractOperation) iterator.nextElement();
	    this_composite_object_grouping_operation.redoop();
	  }
      }
  }


  public String getPresentationName()
  {
    return("OperationSet");
  }

}
